/*
 * On each selection, runs the owning tab's comparison and then calls removeSelectedComparisons on
 * the same tab, in that order.
 */
package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the comparison, then removes the selected comparisons.
 */
class RefreshSelectionListener extends SelectionAdapter {

	final ComparisonTab owner;

	RefreshSelectionListener(ComparisonTab comparisonTab) {
        owner = comparisonTab;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.runComparison();
		owner.removeSelectedComparisons();
	}
}
