/*
 * Selecting a results sub-tab sets the owning tab's focus to RESULTS_TAB, so next and previous
 * navigation moves through result pages. It then refreshes the differences headers if that view is
 * still alive.
 */
package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;
import t3.utils.widgets.SwtUtils;

class ResultsTabSelectionListener extends SelectionAdapter {
	final ComparisonResultsTab tab;

	ResultsTabSelectionListener(ComparisonResultsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		tab.currentTab = TabKind.RESULTS_TAB;
		if (SwtUtils.isWidgetDisposedOrNull(tab.differencesView)) {
			return;
		}
		tab.differencesView.updateHeaderLabels();
	}
}
