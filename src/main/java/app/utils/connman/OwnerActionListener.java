package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Delete..." item of the connection manager's context menu.
 */
class OwnerActionListener extends SelectionAdapter {
	final ConnectionManagerDialogBase owner;

	OwnerActionListener(ConnectionManagerDialogBase owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event is not passed on; onDelete takes no arguments.
		owner.onDelete();
	}
}
