package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstSelectionListener extends SelectionAdapter {
    final ClearListener controller;

    FirstSelectionListener(ClearListener controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Forwards to the controller's handleFirst().
        controller.handleFirst();
    }
}
