package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a selection to the tab of the owning panel.
 */
class ParentSelectionHandler extends SelectionAdapter {
	final UserListPanel parent;
	
	ParentSelectionHandler(UserListPanel parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		parent.tab.onParentSelected();
	}
}
