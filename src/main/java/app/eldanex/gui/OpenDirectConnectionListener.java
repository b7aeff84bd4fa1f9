package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.treeview.HostNode;

/**
 * Open Direct Connection: connects to the selected replica set member on its own.
 */
class OpenDirectConnectionListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	OpenDirectConnectionListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Object[] selection = owner.getSelectedData();
		// Acts only on exactly one selected HostNode; an empty selection, several items or another
		// node kind return without connecting.
		if (selection == null || selection.length != 1 || !(selection[0] instanceof HostNode)) {
			return;
		}
		HostNode host = (HostNode) selection[0];
		// Connects asynchronously with the node's connection info and its own host.
		owner.appWindow.getConnectionManager().connectAsyncInfo(host.getConnection().getInfo(), host.getHost());
	}
}
