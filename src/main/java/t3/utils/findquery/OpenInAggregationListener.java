package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

/**
 * Opens the tab's find query in a new aggregation editor.
 */
class OpenInAggregationListener extends SelectionAdapter {

	final QueryTabBase panel;

	OpenInAggregationListener(QueryTabBase panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// activeTabKind is set back to the top-level tab before runQuery() is called. runQuery()
		// takes nothing from the event.
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
		panel.runQuery();
	}
}
