package app.docs.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Reconnects the result's source on a double click on the connection status.
 */
class DoubleClickListener extends MouseAdapter {

	final ExportView view;

	DoubleClickListener(ExportView t_) {
		view = t_;
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {
		view.reconnect();
	}

}
