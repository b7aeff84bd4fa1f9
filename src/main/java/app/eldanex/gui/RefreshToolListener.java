package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the panel's tree.
 */
class RefreshToolListener extends SelectionAdapter {
	final ConnectionTreePanel panel;

	RefreshToolListener(ConnectionTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Does the same as the menu refresh; the event is ignored.
		panel.refresh();
	}
}
