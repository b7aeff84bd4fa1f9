/*
 * Selection handler that reaches through its TaskContextMenu to that menu's own owner and calls
 * runTasks, without reading the event.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerSelectionListener extends SelectionAdapter {
    final TaskContextMenu owner;

    ControllerSelectionListener(TaskContextMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs the selected tasks of the menu's tab.
        owner.owner.runTasks();
    }
}
