/*
 * When its widget is selected, calls deleteTasks on the stored LocalTasksTab.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {

    final LocalTasksTab target;

    ExportSelectionListener(LocalTasksTab target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        target.deleteTasks();
    }
}
