package app.utils.connman;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.server.ServerAddress2;

/**
 * "Add..." button of the replica set members: asks for a host and port and adds the member.
 */
class AddMemberListener extends SelectionAdapter {

	final ConnectionDialog dialog;

	AddMemberListener(ConnectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Each time the dialog opens, it starts from a fresh empty address, so nothing from an
		// earlier add is reused.
		ServerAddressDialog serverAddressDialog = new ServerAddressDialog(dialog.getShell());
		serverAddressDialog.setTitle("Add New Member");
		serverAddressDialog.setServerAddress(new ServerAddress2());
		// Cancelling the dialog, or getting no address back, adds nothing.
		if (serverAddressDialog.open() != Window.OK) {
			return;
		}
		ServerAddress2 member = serverAddressDialog.getServerAddress();
		if (member == null) {
			return;
		}
		// addMember returns false for a member already in the list. The viewer refreshes before
		// selecting, so the new element is in it.
		if (dialog.addMember(member)) {
			dialog.membersViewer.refresh();
			dialog.membersViewer.setSelection(new StructuredSelection(member));
		} else {
			MessageDialog.openInformation(dialog.getShell(), "Add Member",
					String.format("The server '%s' is in your list already.", member));
		}
	}
}
