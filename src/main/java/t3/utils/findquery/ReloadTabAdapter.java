/*
 * On selection, marks the top-level tab as active, runs the panel's find-one, and then logs the
 * bookmark execution, in that order.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

class ReloadTabAdapter extends SelectionAdapter {
	final QueryTabBase panel;
	
	ReloadTabAdapter(QueryTabBase panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
		panel.runFindOne();
		panel.logBookmarkExecution();
	}
}
