/*
 * Handles selection of compareSpecificButton: once it is selected, compareAllButton and
 * compareAllExceptButton are cleared and the dialog shows the specific-fields panel, using the
 * three panels given at construction.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class RadioGroupToggleListener extends SelectionAdapter {
	final CompareDialog dialog;
	final Composite panelA, panelB, panelC;

	RadioGroupToggleListener(CompareDialog dialog, Composite panelA, Composite panelB, Composite panelC) {
		this.dialog = dialog;
		this.panelA = panelA;
		this.panelB = panelB;
		this.panelC = panelC;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// This makes the radio buttons inside the Checkbox group functional
		if (dialog.compareSpecificButton.getSelection()) {
			dialog.compareAllButton.setSelection(false);
			dialog.compareAllExceptButton.setSelection(false);

			// A deselect event never reaches this call, so the panels stay as they were.
			dialog.showSpecificFieldsPanel(panelA, panelB, panelC);
		}
	}
}
