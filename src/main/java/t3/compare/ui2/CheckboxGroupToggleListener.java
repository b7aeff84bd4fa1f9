/*
 * Handles selection of compareAllExceptButton: when it ends up selected, compareAllButton and
 * compareSpecificButton are cleared and the dialog shows the ignored-fields panel.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class CheckboxGroupToggleListener extends SelectionAdapter {
	final CompareDialog dialog;
	final Composite panelA;
	final Composite panelB;
	final Composite panelC;

	CheckboxGroupToggleListener(CompareDialog dialog, Composite panelA, Composite panelB, Composite panelC) {
		this.dialog = dialog;
		this.panelA = panelA;
		this.panelB = panelB;
		this.panelC = panelC;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// This makes the radio buttons inside the Checkbox group functional
		if (dialog.compareAllExceptButton.getSelection()) {
			// Both writes use the negated selection, which is always false inside this branch, so
			// only one of the three buttons stays selected.
			dialog.compareAllButton.setSelection(!dialog.compareAllExceptButton.getSelection());
			dialog.compareSpecificButton.setSelection(!dialog.compareAllExceptButton.getSelection());
			// A deselect event skips this branch and leaves the panels and the other buttons
			// unchanged.
			dialog.showIgnoredFieldsPanel(panelA, panelB, panelC);
		}
	}
}
