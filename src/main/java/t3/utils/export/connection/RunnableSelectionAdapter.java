package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the given action on selection.
 */
class RunnableSelectionAdapter extends SelectionAdapter {
    final Runnable action;

    RunnableSelectionAdapter(Runnable action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only widgetSelected runs the action; a default selection, such as pressing Enter, does
        // nothing.
        action.run();
    }
}
