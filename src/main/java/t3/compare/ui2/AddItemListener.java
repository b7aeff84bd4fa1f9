/*
 * Add entry handler of RowsTableMenu: reaches the dialog through that menu and adds an ignored
 * field.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddItemListener extends SelectionAdapter {
	final RowsTableMenu owner;
	
	AddItemListener(RowsTableMenu itm) {
		owner = itm;
	}

	@Override
	public void widgetSelected(SelectionEvent se0) {
		owner.dialog.addIgnoredField();
	}
}
