package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RevokeRolesListener extends SelectionAdapter {
	final PasswordEditor tab;
	
	/**
	 * Holds the editor whose removeRoles each click calls. The event itself is not read.
	 */
	RevokeRolesListener(PasswordEditor tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The "Revoke Roles" button removes the selected roles.
		tab.removeRoles();
	}
}
