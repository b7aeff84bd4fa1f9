/*
 * On selection, marks the top-level tab as the active tab kind and then sets the panel's default
 * query.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

class ShowTabAndSelectAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	ShowTabAndSelectAdapter(QueryTabBase panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
		panel.setDefaultQuery();
	}
	
}
