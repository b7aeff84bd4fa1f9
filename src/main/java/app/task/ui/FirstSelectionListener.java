/*
 * Binds a widget selection to the LocalTasksTab given at construction; the event itself is never
 * inspected.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstSelectionListener extends SelectionAdapter {
    final LocalTasksTab controller;

    FirstSelectionListener(LocalTasksTab controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Forwards to the tab's addFolder().
        controller.addFolder();
    }
}
