/*
 * Selection handler that marks the top-level tab as active, runs the panel's query with true, and
 * then logs the bookmark execution.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

class TopLevelTabListener extends SelectionAdapter {

	final QueryTabBase panel;

	TopLevelTabListener(QueryTabBase panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
		
	
		panel.runQuery( true);

		panel.logBookmarkExecution();
	}
}
