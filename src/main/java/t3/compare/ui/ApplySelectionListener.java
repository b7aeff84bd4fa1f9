/*
 * On selection, disables the row's run-again button and then calls rebuild, both on the row given
 * at construction.
 */
package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disables the apply button and applies the row.
 */
class ApplySelectionListener extends SelectionAdapter {

	final ComparisonResultsTab row;

	ApplySelectionListener(ComparisonResultsTab actionControlRow) {
        row = actionControlRow;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		row.runAgainButton.setEnabled(false);
		row.rebuild();
	}
}
