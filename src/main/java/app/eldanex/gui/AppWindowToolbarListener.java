/*
 * Turns a widget selection into a call on the owner's app window that opens the roles tab for the
 * current selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowToolbarListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	AppWindowToolbarListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.openRolesTabForSelection();
	}
}
