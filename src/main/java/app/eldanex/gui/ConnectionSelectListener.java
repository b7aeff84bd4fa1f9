/*
 * Ties one server address to a selection listener; when the widget is selected, the owning menu's
 * app window is asked to show the status of that server.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.server.ServerAddress2;

class ConnectionSelectListener extends SelectionAdapter {
	final ServerAddress2 connectionNode;
	final ShellMenu owner;

	ConnectionSelectListener(ShellMenu owner, ServerAddress2 node) {
		this.owner = owner;
		this.connectionNode = node;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.showServerStatusOf(connectionNode);
	}
}
