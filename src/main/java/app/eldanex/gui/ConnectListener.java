/*
 * Selection listener that forwards each selection event to the connection tree panel's connect
 * method.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectListener extends SelectionAdapter {
	
	final ConnectionTreePanel panel;
	
	ConnectListener(final ConnectionTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		panel.connect();
	}
	
}
