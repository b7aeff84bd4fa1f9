/*
 * On any selection of its widget, asks the dialog to add a match field; the event is ignored.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddMatchFieldListener extends SelectionAdapter {
	final CompareDialog dialog;

	AddMatchFieldListener(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.addMatchField();
	}

}
