package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.compare.treeview.TreeDiffRow;

/**
 * Opens the options of one comparison.
 */
class ConfigureComparisonListener extends SelectionAdapter {

	final ComparisonTab owner;
	/**
	 * Fixed when the listener is made, so each comparison row needs its own listener.
	 */
	final TreeDiffRow comparison;

	ConfigureComparisonListener(ComparisonTab owner, TreeDiffRow comparison) {
		this.owner = owner;
		this.comparison = comparison;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openComparisonDialog(comparison);
	}
}
