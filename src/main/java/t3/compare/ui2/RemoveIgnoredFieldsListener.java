/*
 * On any selection of its widget, asks the dialog to remove ignored fields; the event itself is
 * not used.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveIgnoredFieldsListener extends SelectionAdapter {
	final CompareDialog dialog;

	RemoveIgnoredFieldsListener(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.removeIgnoredFields();
	}
}
