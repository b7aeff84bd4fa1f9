package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancel button of the progress dialog: runs the cancel actions and closes the dialog.
 */
class CancelListener extends SelectionAdapter {
	final ProgressDialog owner;

	CancelListener(ProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The actions run in list order and all finish before the dialog closes.
		owner.cancelActions.forEach((Consumer<CancelAction>) Runnable::run);
		owner.close();
	}
}
