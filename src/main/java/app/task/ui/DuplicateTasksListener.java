/*
 * Passes a selection event on to LocalTasksTab.duplicateTasks on the stored tab.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateTasksListener extends SelectionAdapter {
    final LocalTasksTab target;

    DuplicateTasksListener(LocalTasksTab target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        target.duplicateTasks();
    }
}
