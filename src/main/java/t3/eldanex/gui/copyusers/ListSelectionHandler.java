package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the details of the entry selected in the list. */
class ListSelectionHandler extends SelectionAdapter {
	final ArgumentList tab;
	
	ListSelectionHandler(ArgumentList tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// SWT reports -1 when nothing is selected; the index is only used to look up roleEntries,
		// which must match the list order.
		int selectionIndex = tab.roleList.getSelectionIndex();
		if (selectionIndex >= 0) {
			tab.selectedRole = tab.roleEntries.get(selectionIndex);
			tab.updateRoleDetails();
		}
	}
}
