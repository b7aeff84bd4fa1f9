package app.utils.gui;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;

/**
 * "Disconnect all" of a {@link ConnectionView}: removes every connection the view lists, then
 * rebuilds the list with nothing selected.
 */
class DisconnectAllListener extends SelectionAdapter {
	final ConnectionView owner;

	DisconnectAllListener(ConnectionView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		List<Connection3> connections = AppWindow.getInstance().getResultsView().getSystemConnections();
		// Iterates a copy because each disconnect may remove the connection from the list being
		// read.
		for (Connection3 con : List.copyOf(connections)) {
			AppWindow.getInstance().getConnectionManager().disconnect(con);
		}

		owner.selectConnection(true, null);
	}
}
