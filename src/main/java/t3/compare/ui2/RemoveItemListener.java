/*
 * Remove entry handler of RowsTableMenu: it reaches the dialog through the menu that created it
 * and removes ignored fields.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveItemListener extends SelectionAdapter {
	final RowsTableMenu menuOwner;

	RemoveItemListener(RowsTableMenu ignoredTableMenu) {
		menuOwner = ignoredTableMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent se0) {
		menuOwner.dialog.removeIgnoredFields();
	}
}
