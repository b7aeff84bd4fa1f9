/*
 * Runs the handler's stored action with the selection event. A null action means the selection
 * does nothing.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionListener extends SelectionAdapter {
    final TaskToolBar owner;
    final ToolbarAction handler;

    ConsumerSelectionListener(TaskToolBar owner, ToolbarAction handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The null check is needed because a ToolbarAction may have no action; calling accept on
        // null would throw.
        if (handler.action != null) {
            handler.action.accept(e);
        }
    }
}
