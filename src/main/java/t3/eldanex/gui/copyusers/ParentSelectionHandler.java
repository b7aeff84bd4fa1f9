package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Grant Roles..." menu item: forwards to the view of the owning panel.
 */
class ParentSelectionHandler extends SelectionAdapter {
	final UserListPanel parent;
	
	ParentSelectionHandler(UserListPanel parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		parent.view.grantRoles();
	}
}
