package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.role.RoleEntry;

/** Filters the users by the role chosen in the role combo. */
class ListSelectionHandler extends SelectionAdapter {
	final UsersTab tab;
	
	ListSelectionHandler(UsersTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// SWT reports -1 when nothing is selected; the index is only used to look up roleFilters,
		// which must match the combo order.
		int selectionIndex = tab.roleCombo.getSelectionIndex();
		if (selectionIndex >= 0) {
			tab.roleFilter = (RoleEntry) tab.roleFilters.get(selectionIndex);
			tab.reloadUsers();
		}
	}
}
