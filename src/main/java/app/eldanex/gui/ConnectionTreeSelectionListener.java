package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a SQL tab for the selected item.
 */
class ConnectionTreeSelectionListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	ConnectionTreeSelectionListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The "connectionTree" string is passed as the source; the event contents are not read.
		owner.runSql("connectionTree");
	}
}
