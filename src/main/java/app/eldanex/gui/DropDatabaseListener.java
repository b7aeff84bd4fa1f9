package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drops the selected databases.
 */
class DropDatabaseListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	DropDatabaseListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The app window decides which databases are dropped; the event is ignored.
		owner.appWindow.deleteSelectedDatabases();
	}
}
