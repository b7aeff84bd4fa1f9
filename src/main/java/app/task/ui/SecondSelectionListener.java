/*
 * Binds a widget selection to the LocalTasksTab given at construction and asks it to edit a task;
 * the event is not read.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondSelectionListener extends SelectionAdapter {
    final LocalTasksTab controller;

    SecondSelectionListener(LocalTasksTab controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Forwards to the tab's editTask().
        controller.editTask();
    }
}
