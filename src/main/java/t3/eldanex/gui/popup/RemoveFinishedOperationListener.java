/*
 * Toolbar handler that removes the tree's root operation entry once it has finished, then clears
 * the selection and disables the selection-dependent buttons.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFinishedOperationListener extends SelectionAdapter {

    RemoveFinishedOperationListener(OperationsPane operationsPane) {
        this.owner = operationsPane;
    }

    final OperationsPane owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.getSelectedItem().ifPresent(operation -> {
            // An unfinished operation is left in place, and the buttons keep their state.
            if (operation.isFinished()) {
                owner.operationsTree.removeOperationItems(operation);
                owner.operationsTree.deselectAll();
                // Nothing is selected after deselectAll, so all four selection-dependent buttons
                // are turned off together.
                disableActionButtons();
            }
        });
    }

    private void disableActionButtons() {
        owner.cancelButton.setEnabled(false);
        owner.showStatusLogButton.setEnabled(false);
        owner.revealButton.setEnabled(false);
        owner.removeFinishedButton.setEnabled(false);
    }

}
