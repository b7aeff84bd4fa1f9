/*
 * Adapts any Runnable to a selection listener: each selection event runs the stored action once,
 * synchronously.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;
    final ScheduleDialog dialog;

    RunnableSelectionListener(ScheduleDialog dialog, Runnable action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
