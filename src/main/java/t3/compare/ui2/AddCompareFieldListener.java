package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that adds a new compare field to the dialog.
 */
class AddCompareFieldListener extends SelectionAdapter {
	final CompareDialog dialog;

	AddCompareFieldListener(CompareDialog dialog2) {
		dialog = dialog2;
	}

	@Override
	public void widgetSelected(SelectionEvent se0) {
		dialog.addCompareField();
	}
}
