/*
 * Double-clicking the ignored table asks the dialog for a new ignored field only when no row is
 * selected; while any row is selected, the double-click does nothing.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.TableItem;

import app.utils.ArrayUtils2;

class TableDoubleClickHandler extends MouseAdapter {
	final CompareDialog dialog;

	TableDoubleClickHandler(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseDoubleClick(final MouseEvent e) {
		TableItem[] items0 = dialog.ignoredTable.getSelection();

		// Only adds a field when no row is selected
		if (ArrayUtils2.isNullOrEmpty(items0)) {
			dialog.addIgnoredField();
		}
	}
}
