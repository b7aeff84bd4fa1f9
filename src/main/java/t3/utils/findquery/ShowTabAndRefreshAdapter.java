package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.MoveToParentMenuListener;

/**
 * Refreshes the content first, and only then resets the tab level to the top.
 */
class ShowTabAndRefreshAdapter extends SelectionAdapter {
	
	final AppWindow panel;
	
	ShowTabAndRefreshAdapter(AppWindow panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.refreshContent();
		panel.tabLevel = MoveToParentMenuListener.TOP_LEVEL_TAB;
	}
	
}
