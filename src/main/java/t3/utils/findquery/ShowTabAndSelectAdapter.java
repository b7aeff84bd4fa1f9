package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.MoveToParentMenuListener;

/**
 * Resets the tab level to the top before selecting the tab.
 */
class ShowTabAndSelectAdapter extends SelectionAdapter {
	
	final AppWindow panel;
	
	ShowTabAndSelectAdapter(AppWindow panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.tabLevel = MoveToParentMenuListener.TOP_LEVEL_TAB;
		panel.selectTab();
	}
	
}
