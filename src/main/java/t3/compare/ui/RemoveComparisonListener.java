package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.ui.model.ComparisonEntry;

/**
 * Removes one comparison from the comparison list.
 */
class RemoveComparisonListener extends SelectionAdapter {

	final ComparisonTab owner;
	final ComparisonEntry comparison;

	RemoveComparisonListener(ComparisonTab owner, ComparisonEntry comparison) {
		this.owner = owner;
		this.comparison = comparison;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.removeComparison(comparison);
	}
}
