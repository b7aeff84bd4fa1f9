/*
 * Keeps the remove button in step with the match table selection: after each selection event, it
 * is enabled while one or more rows are selected and disabled otherwise.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TableItem;

import app.utils.ArrayUtils2;

class ButtonSelectionEnabler extends SelectionAdapter {
	final CompareDialog dialog;
	final Button removeButton;

	ButtonSelectionEnabler(CompareDialog dialog, Button removeMatchFieldsButton) {
		this.dialog = dialog;
		this.removeButton = removeMatchFieldsButton;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		TableItem[] items = dialog.matchTable.getSelection();
		// A null or empty selection disables the button; one row or several rows both enable it.
		if (ArrayUtils2.isNullOrEmpty(items)) {
			this.removeButton.setEnabled(false);
		} else if (items.length == 1) {
			this.removeButton.setEnabled(true);
		} else {
			this.removeButton.setEnabled(true);
		}
	}
}
