/*
 * Reaches removeRoles through the PasswordPage's owner field, so that field must be set before the
 * menu item is used.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParentUpdateListener extends SelectionAdapter {
	final PasswordPage parent;
	
	ParentUpdateListener(PasswordPage parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Removes roles through the menu's owner tab.
		parent.owner.removeRoles();
	}
}
