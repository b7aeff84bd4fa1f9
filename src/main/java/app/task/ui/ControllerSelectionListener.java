package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerSelectionListener extends SelectionAdapter {
    final CollectionNode owner;

    ControllerSelectionListener(CollectionNode owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Forwards the selection to the owner's controller.
        owner.controller.handleSelection();
    }
}
