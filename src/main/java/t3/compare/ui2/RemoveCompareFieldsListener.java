/*
 * On any selection of its widget, asks the dialog to remove compare fields; the event itself is
 * not used.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveCompareFieldsListener extends SelectionAdapter {
	final CompareDialog dialog;

	RemoveCompareFieldsListener(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.removeCompareFields();
	}
}
