/*
 * Opens a LoginCodeDialog over the owner's content shell each time the listened widget is
 * selected, passing the CodeReceiver given at construction. The dialog's result is not read here.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.account.CodeReceiver;
import t3.common.license.dialog.LoginCodeDialog;

/**
 * Opens a CodeReceiverDialog when the widget is selected.
 */
class OpenDialogListener extends SelectionAdapter {

	final CodeReceiver dialogSource;
	final ActionHost owner;

	OpenDialogListener(ActionHost owner, CodeReceiver dialogSource) {
		this.owner = owner;
		this.dialogSource = dialogSource;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		LoginCodeDialog dialog = new LoginCodeDialog(owner.content.getShell(), dialogSource);
		dialog.open();
	}
}
