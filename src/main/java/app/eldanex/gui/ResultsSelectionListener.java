/*
 * Selection listener that records the results tab as the query tab's focus area and saves the
 * tab's state at once, so the choice persists.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;

class ResultsSelectionListener extends SelectionAdapter {
	
	final CollectionQueryTab tab;
	
	ResultsSelectionListener(final CollectionQueryTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		tab.focusArea = FocusArea.RESULTS_TAB;
		tab.saveOwnState();
	}
}
