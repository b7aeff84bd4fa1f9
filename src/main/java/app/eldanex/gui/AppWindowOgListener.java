package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Server Build Info of the selected connection.
 */
class AppWindowOgListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	AppWindowOgListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The app window decides which connection is shown; the event is not read.
		owner.appWindow.showServerInfo();
	}
}
