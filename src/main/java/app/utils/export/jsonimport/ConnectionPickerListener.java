/*
 * Relays panel open and close to ConnectionPicker: opening asks the connection manager to choose
 * one and applies it only when one was chosen, and closing clears it with null.
 */
package app.utils.export.jsonimport;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.export.connection.PageListener;

class ConnectionPickerListener implements PageListener
{
	final ConnectionPicker owner;
	ConnectionPickerListener(ConnectionPicker picker) {
		owner = picker;
	};

	@Override
	public void onOpen() {
		Connection3 toOpen = AppWindow.getInstance().getConnectionManager().chooseConnection(false);
		if (toOpen != null)
			owner.updateConnection(toOpen);
	}

	@Override
	public void onClose() {
		owner.updateConnection(null);
	}
}
