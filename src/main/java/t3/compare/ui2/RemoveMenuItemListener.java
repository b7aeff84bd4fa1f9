/*
 * Remove entry handler of TableRowMenu: it reaches the dialog through the menu that created it and
 * removes match fields.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMenuItemListener extends SelectionAdapter {
	final TableRowMenu menuOwner;

	RemoveMenuItemListener(TableRowMenu selectionMenu) {
		menuOwner = selectionMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent se0) {
		menuOwner.dialog.removeMatchFields();
	}
}
