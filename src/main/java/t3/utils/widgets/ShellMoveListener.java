package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Saves the bounds of a shell when it is closed, and marks them saved so the dispose listener does
 * not save them again.
 */
class ShellMoveListener implements Listener {
    /**
     * A one-element array shared with ShellStateDisposeListener, so both read and set the same
     * flag.
     */
    final boolean[] saved;
    final Shell shell;
    final String key;

    ShellMoveListener(boolean[] saved, Shell shell, String key) {
        this.saved = saved;
        this.shell = shell;
        this.key = key;
    }

    @Override
    public void handleEvent(Event event) {
        SwtUtils.saveShellBounds(shell, key);
        // Set after saving, so a dispose that follows does not save the bounds a second time.
        saved[0] = true;
    }
}
