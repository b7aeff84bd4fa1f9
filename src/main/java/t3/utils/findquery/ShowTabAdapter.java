/*
 * On selection, marks the top-level tab active, runs the panel's query with its page size and 0,
 * then logs the bookmark execution.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

class ShowTabAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	ShowTabAdapter(QueryTabBase panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
		panel.runQuery(panel.pageSize, 0);
		panel.logBookmarkExecution();
	}
	
}
