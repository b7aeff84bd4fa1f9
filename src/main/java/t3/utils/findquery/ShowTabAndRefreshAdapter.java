package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

/**
 * Refreshes the content first, and only then resets the tab level to the top.
 */
class ShowTabAndRefreshAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	ShowTabAndRefreshAdapter(QueryTabBase panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.openQueryOptions();
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
	}
	
}
