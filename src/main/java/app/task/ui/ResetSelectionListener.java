/*
 * When its widget is selected, calls newTask on the owner of the stored TaskContextMenu.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
    final TaskContextMenu host;

    ResetSelectionListener(TaskContextMenu host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.owner.newTask();
    }
}
