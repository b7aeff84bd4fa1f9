/*
 * Double-clicking the compare table asks the dialog for a new compare field only when no row is
 * selected; while any row is selected, the double-click does nothing.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.TableItem;

import app.utils.ArrayUtils2;

class CompareTableDoubleClickHandler extends MouseAdapter {
	final CompareDialog dialog;

	CompareTableDoubleClickHandler(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseDoubleClick(MouseEvent event0) {
		TableItem[] items0 = dialog.compareTable.getSelection();

		// Only adds a field when no row is selected
		if (ArrayUtils2.isNullOrEmpty(items0)) {
			dialog.addCompareField();
		}
	}
}
