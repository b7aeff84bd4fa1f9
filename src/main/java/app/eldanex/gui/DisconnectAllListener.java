package app.eldanex.gui;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection3;

/**
 * Disconnect All: closes every open connection.
 */
class DisconnectAllListener extends SelectionAdapter {
	final ConnectionTreeView owner;
	final List openConnections;

	DisconnectAllListener(ConnectionTreeView owner, List openConnections) {
		this.owner = owner;
		this.openConnections = openConnections;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A copy is iterated so the loop is unaffected if disconnect changes the list; List.copyOf
		// throws on null elements.
		for (Object connection : List.copyOf(openConnections)) {
			// Every element must be a Connection3, or the cast throws.
			owner.appWindow.getConnectionManager().disconnect((Connection3) connection);
		}
	}
}
