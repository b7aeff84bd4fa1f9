package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondSelectionListener extends SelectionAdapter {
    final ClearListener controller;

    SecondSelectionListener(ClearListener controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Forwards to the controller's handleSecond().
        controller.handleSecond();
    }
}
