/*
 * Clears the progress dialog's opened flag when the control is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetFlagListener extends SelectionAdapter {
	final ProgressDialog owner;

	ResetFlagListener(ProgressDialog shell) {
		owner = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.opened = false;
	}
}
