/*
 * Double-clicking the match table asks the dialog for a new match field only when no row is
 * selected; while any row is selected, the double-click does nothing.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.TableItem;

import app.utils.ArrayUtils2;

class DoubleClickActionHandler extends MouseAdapter {
	final CompareDialog dialog;

	DoubleClickActionHandler(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseDoubleClick(final MouseEvent e) {
		TableItem[] items0 = dialog.matchTable.getSelection();

		// Only adds a field when no row is selected
		if (ArrayUtils2.isNullOrEmpty(items0)) {
			dialog.addMatchField();
		}
	}
}
