package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtUtils;

/**
 * Sets the per-operation buttons from the selected operation: cancel needs a running operation,
 * the status log a notable log, reveal an output location, and remove a finished operation.
 */
class OperationSelectionListener extends SelectionAdapter {

	final OperationsPane pane;

	OperationSelectionListener(OperationsPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// If any button is disposed, nothing changes.
		if (SwtUtils.anyDisposed(pane.cancelButton, pane.showStatusLogButton, pane.revealButton, pane.removeFinishedButton)) {
			return;
		}
		// With no selected operation every button keeps its previous state.
		pane.getSelectedOperation().ifPresent(operation -> {
			// A cancellable operation that has already finished cannot be cancelled again.
			pane.cancelButton.setEnabled(operation.isCancellable() && !operation.isFinished());
			pane.showStatusLogButton.setEnabled(pane.getOperationsTree().hasNotableLog(operation));
			pane.revealButton.setEnabled(operation.getLocation() != null);
			// Only finished operations can be removed, so remove and cancel are never both enabled
			// for one operation.
			pane.removeFinishedButton.setEnabled(operation.isFinished());
		});
	}
}
