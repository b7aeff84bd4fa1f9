package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParentRefreshListener extends SelectionAdapter {
	final UserListPanel parent;
	
	ParentRefreshListener(UserListPanel parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The "Revoke Role" menu item: revokes the selected roles in the view behind the panel.
		parent.view.revokeRoles();
	}
}
