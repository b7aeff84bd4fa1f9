package t3.utils.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Saves the bounds of a shell disposed without being closed first, such as one disposed by
 * its owner.
 */
class ShellStateDisposeListener implements DisposeListener {
    /**
     * The same array ShellMoveListener holds; element 0 is true once either listener has saved.
     */
    final boolean[] saved;
    final Shell shell;
    final String key;

    ShellStateDisposeListener(boolean[] saved, Shell shell, String key) {
        this.saved = saved;
        this.shell = shell;
        this.key = key;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // A disposed shell can no longer report its bounds; the close listener saved them before.
        if (!saved[0] && !shell.isDisposed()) {
            SwtUtils.saveShellBounds(shell, key);
            // Marked so that no later event saves again.
            saved[0] = true;
        }
    }
}
