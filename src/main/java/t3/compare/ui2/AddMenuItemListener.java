/*
 * Add entry handler of TableRowMenu: it reaches the dialog through the menu that created it and
 * adds a match field.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddMenuItemListener extends SelectionAdapter {
	final TableRowMenu menuOwner;

	AddMenuItemListener(TableRowMenu selectionMenu) {
		menuOwner = selectionMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent se0) {
		menuOwner.dialog.addMatchField();
	}
}
