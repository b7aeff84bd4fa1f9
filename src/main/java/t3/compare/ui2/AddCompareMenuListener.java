/*
 * Menu-item handler that reaches the dialog through its owning ContextMenuPopulator and asks it to
 * add a compare field.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddCompareMenuListener extends SelectionAdapter {
	
	final ContextMenuPopulator owner;
	
	AddCompareMenuListener(ContextMenuPopulator wom) {
		this.owner = wom;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dialog.addCompareField();
	}
}
