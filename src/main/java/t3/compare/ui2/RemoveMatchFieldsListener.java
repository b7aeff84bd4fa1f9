/*
 * On any selection of its widget, asks the dialog to remove match fields; the event is ignored.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMatchFieldsListener extends SelectionAdapter {
	final CompareDialog dialog;

	RemoveMatchFieldsListener(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.removeMatchFields();
	}
}
