/*
 * Reapplies the MaskingUnit's predefined query each time the user selects an item in its
 * predefined-query combo.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameFieldListener extends SelectionAdapter {
	final MaskingUnit owner;
	
	RenameFieldListener(MaskingUnit owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.applyPredefinedQuery();
	}
}
