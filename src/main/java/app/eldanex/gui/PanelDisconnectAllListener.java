package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnects all connections of the panel.
 */
class PanelDisconnectAllListener extends SelectionAdapter {
	final ConnectionTreePanel panel;

	PanelDisconnectAllListener(ConnectionTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The panel decides which connections count as all; the event's fields are never read.
		panel.disconnectAll();
	}
}
