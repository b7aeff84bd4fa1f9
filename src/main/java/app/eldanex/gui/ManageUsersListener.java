package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Manage Users of the selected database.
 */
class ManageUsersListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	ManageUsersListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event is ignored; nothing from it reaches openUsersTabForSelection.
		owner.appWindow.openUsersTabForSelection();
	}
}
