/*
 * Selection listener that calls showOverview on the owning comparison tab each time its widget
 * reports a selection.
 */
package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the compare overview on selection.
 */
class CompareSelectionListener extends SelectionAdapter {

	final ComparisonTab owner;

	CompareSelectionListener(ComparisonTab comparisonTab) {
        owner = comparisonTab;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.showOverview();
	}
}
