package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.connections.tree.SharedFolderNode;
import app.sharing.roles.SharedFolderAccessDialog;

/**
 * Opens the members rights of the shared folder selected in the resource tree: managed by folder
 * admins, only viewed by everyone else.
 */
class ManageAccessListener extends SelectionAdapter {

	final MyResourcesPane owner;

	ManageAccessListener(MyResourcesPane owner) {
		this.owner = owner;
	}

	/**
	 * Does nothing without a tree or without a selected shared folder.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// resourceTree can be null, so it is checked before the selection is read.
		if (owner.resourceTree == null) {
			return;
		}
		SharedFolderNode folder = owner.resourceTree.getSelectedFolder();
		if (folder != null) {
			// The dialog gets the folder's shared item, not the tree node.
			new SharedFolderAccessDialog(folder.getSharedItem()).open();
		}
	}
}
