package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveAndRefreshListener extends SelectionAdapter {
	final UsersTab tab;
	
	SaveAndRefreshListener(UsersTab tab) {
		this.tab = tab;
	}
	
	/**
	 * The drop button: refreshMenuAndTree runs before the selected users are dropped.
	 */
	@Override public void widgetSelected(SelectionEvent e) {
		tab.refreshMenuAndTree();
		tab.dropUsers();
	}
}
