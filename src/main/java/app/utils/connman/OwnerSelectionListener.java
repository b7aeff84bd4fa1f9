package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Edit..." item of the connection manager's context menu.
 */
class OwnerSelectionListener extends SelectionAdapter {
	final ConnectionManagerDialogBase owner;

	OwnerSelectionListener(ConnectionManagerDialogBase owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event is not passed on; onEdit takes no arguments.
		owner.onEdit();
	}
}
