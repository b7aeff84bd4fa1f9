/*
 * Toolbar click handler that asks the pane's operation controller to cancel the operation
 * currently selected in the operations tree.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelOperationListener extends SelectionAdapter {

    CancelOperationListener(OperationsPane operationsPane) {
        this.owner = operationsPane;
    }

    final OperationsPane owner;

    @Override
    public void widgetSelected(SelectionEvent e) {

        // Does nothing when no operation is selected.
        owner.getSelectedOperation().ifPresent(operation -> {
            owner.operationQueue.cancelTask(operation);

        });
    }

}
