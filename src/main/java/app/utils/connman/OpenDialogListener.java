/*
 * Selection handler that reads the dialog's inputs, builds a connection from them and discovers
 * its members. The dialog's buttons and member controls stay disabled until the discovery callback
 * runs.
 */
package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenDialogListener extends SelectionAdapter {

	final ConnectionDialog owner;

	OpenDialogListener(ConnectionDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		owner.setButtonsEnabled(false);
		owner.setMembersEnabled(false);
		// If reading the inputs throws, the error is shown and the controls are re-enabled before
		// returning, so the dialog does not stay disabled.
		try {
			owner.readInputs();
		} catch (Exception ex) {
			owner.showError(ex);
			owner.setButtonsEnabled(true);
			owner.setMembersEnabled(true);
			return;
		}

		owner.buildConnection().discoverMembers(owner.getShell(), owner.connectionManager, (Consumer<ImportRequest>) fileDialog -> {

			// Both branches re-enable the controls. Only a valid result sets the connection and
			// the replica set name; an invalid one clears the connection with null.
			if (fileDialog.isValid()) {
				owner.setConnectionFrom(fileDialog.getFileDialog());
				owner.setReplicaSetNameFrom(fileDialog.getFileDialog());

				owner.setButtonsEnabled(true);
				owner.setMembersEnabled(true);
			} else {
				owner.setConnectionFrom(null);

				owner.setButtonsEnabled(true);
				owner.setMembersEnabled(true);
			}
		});
	}

}
