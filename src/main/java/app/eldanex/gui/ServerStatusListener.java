/*
 * Selection listener that asks the tree view's application window to show the server status.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerStatusListener extends SelectionAdapter {
	
	final ConnectionTreeView view;

	ServerStatusListener(final ConnectionTreeView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.appWindow.showServerStatus();
	}

}
