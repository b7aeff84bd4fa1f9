package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveButtonListener extends SelectionAdapter {
	final UserListPanel parent;
	
	SaveButtonListener(UserListPanel parent) {
		this.parent = parent;
	}

	/**
	 * The "Edit..." menu item: edits the selected user via the panel's view.
	 */
	@Override public void widgetSelected(SelectionEvent e) {
		parent.view.editUser();
	}
}
