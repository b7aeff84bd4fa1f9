/*
 * Refresh button handler. It re-syncs the menu and tree first, then starts the asynchronous reload
 * of users from the database.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndRefreshListener extends SelectionAdapter {
	final UsersTab tab;
	
	ResetAndRefreshListener(UsersTab tab) {
		this.tab = tab;
	}
	
	/**
	 * refreshMenuAndTree runs before refresh.
	 */
	@Override public void widgetSelected(SelectionEvent e) {
		tab.refreshMenuAndTree();
		tab.refresh();
	}
}
