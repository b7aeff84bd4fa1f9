package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.roles.CreateSharedFolderDialog;

/**
 * Opens the wizard creating a new shared folder; a created folder reaches the tree through the
 * folder cache.
 */
class AddFolderListener extends SelectionAdapter {

	final MyResourcesPane owner;

	AddFolderListener(MyResourcesPane owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A new dialog is built on every click, so no wizard state carries over from one folder to
		// the next.
		new CreateSharedFolderDialog().createFolder("My resources");
	}
}
