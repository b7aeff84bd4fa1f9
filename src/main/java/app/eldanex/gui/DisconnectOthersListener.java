package app.eldanex.gui;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection3;

/**
 * Disconnect Others: closes every open connection that is not selected.
 */
class DisconnectOthersListener extends SelectionAdapter {
	final ConnectionTreeView owner;
	final List openConnections;
	final Set selectedConnections;

	DisconnectOthersListener(ConnectionTreeView owner, List openConnections, Set selectedConnections) {
		this.owner = owner;
		this.openConnections = openConnections;
		this.selectedConnections = selectedConnections;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A copy is iterated so the loop is unaffected if disconnect changes the list.
		for (Object connection : List.copyOf(openConnections)) {
			// Membership uses the set's equality test; an empty selection disconnects every open
			// connection.
			if (!selectedConnections.contains(connection)) {
				owner.appWindow.getConnectionManager().disconnect((Connection3) connection);
			}
		}
	}
}
