package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnects the selected connections.
 */
class DisconnectMenuListener extends SelectionAdapter {
	final ConnectionTreePanel panel;

	DisconnectMenuListener(ConnectionTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The panel decides which connections are selected; the event is not read.
		panel.disconnectSelected();
	}
}
