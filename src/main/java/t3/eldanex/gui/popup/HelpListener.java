/*
 * Selection handler that starts the create-shared-folder flow, passing the resource pane's name as
 * the label of where the request came from.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.roles.CreateSharedFolderDialog;

class HelpListener extends SelectionAdapter {

	final MyResourcesPane owner;

	HelpListener(MyResourcesPane owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		new CreateSharedFolderDialog().createFolder("Resource pane");
	}
}
