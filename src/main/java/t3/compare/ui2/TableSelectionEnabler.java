/*
 * Enables the button it was given exactly while the dialog's ignored table has at least one
 * selected row, and rechecks the selection on every selection event it receives.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TableItem;

import app.utils.ArrayUtils2;

class TableSelectionEnabler extends SelectionAdapter {
	final CompareDialog dialog;
	final Button selectionButton;

	TableSelectionEnabler(CompareDialog dialog, Button removeCompareFieldsButton) {
		this.dialog = dialog;
		this.selectionButton = removeCompareFieldsButton;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		TableItem[] items = dialog.ignoredTable.getSelection();
		// A null selection is treated as empty and disables the button.
		selectionButton.setEnabled(!ArrayUtils2.isNullOrEmpty(items));
	}
}
