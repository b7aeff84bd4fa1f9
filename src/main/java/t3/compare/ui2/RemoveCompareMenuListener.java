/*
 * Remove entry handler that reaches the dialog through its owning ContextMenuPopulator and asks it
 * to remove compare fields.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveCompareMenuListener extends SelectionAdapter {
	
	final ContextMenuPopulator owner;
	
	RemoveCompareMenuListener(ContextMenuPopulator wom) {
		this.owner = wom;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e0) {
		owner.dialog.removeCompareFields();
	}
}
