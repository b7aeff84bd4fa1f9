package app.utils.export.jsonimport;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.export.connection.PageListener;

/**
 * Connect and disconnect of the collection selection dialog's connection link.
 */
class ConnectionSelectionListener implements PageListener
{
	final CollectionSelectionDialog dialog;

	/**
	 * Keeps the dialog so the link can set and clear its connection.
	 */
	ConnectionSelectionListener(CollectionSelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onOpen() {
		// A null result from the chooser leaves the current connection unchanged.
		Connection3 toOpen = AppWindow.getInstance().getConnectionManager().chooseConnection(false);
		if (toOpen != null)
			dialog.setConnection(toOpen);
	}

	@Override
	public void onClose() {
		// Close always resets the dialog, even if no connection was ever set.
		dialog.reset();
	}
}
