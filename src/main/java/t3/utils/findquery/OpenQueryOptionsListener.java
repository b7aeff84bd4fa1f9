package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;

/**
 * Opens the query options dialog first, and only then resets the tab level to the top.
 */
class OpenQueryOptionsListener extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	OpenQueryOptionsListener(QueryTabBase panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		// The dialog is opened and its result checked inside openQueryOptions(). The tab kind
		// changes only after that call returns, whether the dialog was confirmed or cancelled.
		panel.openQueryOptions();
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
	}
	
}
