package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshButtonListener2 extends SelectionAdapter {
	final PasswordEditor tab;
	
	RefreshButtonListener2(PasswordEditor tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The "Revoke Roles" button removes the selected roles.
		tab.removeRoles();
	}
}
