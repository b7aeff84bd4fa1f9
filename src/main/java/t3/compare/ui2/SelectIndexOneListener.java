/*
 * On any selection, switches the dialog's tab folder to the tab at index 1, the second tab.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectIndexOneListener extends SelectionAdapter {
	final CompareDialog dialog;

	SelectIndexOneListener(CompareDialog dialog2) {
		dialog = dialog2;
	}

	@Override
	public void widgetSelected(SelectionEvent event0) {
		dialog.tabFolder.setSelection(1);
	}
}
