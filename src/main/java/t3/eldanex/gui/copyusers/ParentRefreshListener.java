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
		// Reloads the tab behind the panel.
		parent.tab.reloadItems();
	}
}
