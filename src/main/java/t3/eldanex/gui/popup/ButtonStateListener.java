/*
 * Operation listener that keeps the operations pane's buttons in step: adding a task enables the
 * remove-all-finished button, and add disables all five action buttons at once.
 */
package t3.eldanex.gui.popup;

import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationListener;
import t3.utils.widgets.SwtUtils;

class ButtonStateListener implements OperationListener {

	final OperationsPane pane;

	ButtonStateListener(OperationsPane pane) {
		this.pane = pane;
	}

	@Override
	public void onTaskAdded(ElapsedTimer task) {
		// The disposed check runs on the calling thread; only the enable call itself is handed to
		// runInUiThread.
		if (!SwtUtils.isWidgetDisposedOrNull(pane.removeAllFinishedButton)) {
			SwtUtils.runInUiThread(() -> pane.removeAllFinishedButton.setEnabled(true));
		}
	}

	@Override
	public void onTaskUpdated(ElapsedTimer task) {
		// Do nothing here
	}

	@Override
	public void onTaskRemoved(ElapsedTimer task) {
		// Do nothing here
	}

	@Override
	public void add() {
		// If any one of the five buttons is disposed, none of them is changed.
		if (SwtUtils.anyDisposed(pane.removeFinishedButton,
				pane.removeAllFinishedButton,
				pane.revealButton,
				pane.showStatusLogButton,
				pane.cancelButton)) {
			return;
		}
		
		pane.removeFinishedButton.setEnabled(false);
		pane.removeAllFinishedButton.setEnabled(false);
		pane.revealButton.setEnabled(false);
		pane.showStatusLogButton.setEnabled(false);
		pane.cancelButton.setEnabled(false);
	}
}
