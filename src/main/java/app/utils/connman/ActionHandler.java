package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * OK button of the progress dialog: closes it once the operation has finished.
 */
class ActionHandler extends SelectionAdapter {
	/**
	 * Closes only; unlike CancelListener, it runs none of the cancel actions.
	 */
	final ProgressDialog owner;

	ActionHandler(ProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.close();
	}
}
