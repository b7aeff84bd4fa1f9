package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndSaveListener extends SelectionAdapter {
	final UsersTab tab;
	
	ResetAndSaveListener(UsersTab tab) {
		this.tab = tab;
	}
	
	/**
	 * The edit button: refreshMenuAndTree runs before the edit dialog opens.
	 */
	@Override public void widgetSelected(SelectionEvent e) {
		tab.refreshMenuAndTree();
		tab.editUser();
	}
}
