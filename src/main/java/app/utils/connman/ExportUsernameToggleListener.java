package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.features.PolicyReader;

/**
 * "Include username" check box of the export dialog: passwords can only be exported with the user
 * names they belong to.
 */
class ExportUsernameToggleListener extends SelectionAdapter {
	final ExportConnectionsDialog owner;

	ExportUsernameToggleListener(ExportConnectionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!owner.includeUsername.getSelection()) {
			// Unticking the user name also clears the password tick, so passwords never go out
			// without the user names they belong to.
			owner.includePasswords.setEnabled(false);
			owner.includePasswords.setSelection(false);
		} else {
			// Policy can still keep passwords out of exports.
			owner.includePasswords.setEnabled(!PolicyReader.isPasswordDisplayDisabled());
		}
	}
}
