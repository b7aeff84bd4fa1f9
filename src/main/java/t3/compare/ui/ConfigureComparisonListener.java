package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.ui.model.ComparisonEntry;

/**
 * Opens the options of one comparison.
 */
class ConfigureComparisonListener extends SelectionAdapter {

	final ComparisonTab owner;
	final ComparisonEntry comparison;

	ConfigureComparisonListener(ComparisonTab owner, ComparisonEntry comparison) {
		this.owner = owner;
		this.comparison = comparison;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openComparisonDialog(comparison);
	}
}
