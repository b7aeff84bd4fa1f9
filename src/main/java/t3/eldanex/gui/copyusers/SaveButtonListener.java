package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveButtonListener extends SelectionAdapter {
	final UserListPanel parent;
	
	SaveButtonListener(UserListPanel parent) {
		this.parent = parent;
	}

	/**
	 * Saves via the panel's tab.
	 */
	@Override public void widgetSelected(SelectionEvent e) {
		parent.tab.save();
	}
}
