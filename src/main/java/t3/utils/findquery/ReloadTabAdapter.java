package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.MoveToParentMenuListener;

/**
 * Resets the tab level to the top, reloads, then updates the tab.
 */
class ReloadTabAdapter extends SelectionAdapter {
	final AppWindow panel;
	
	ReloadTabAdapter(AppWindow panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.tabLevel = MoveToParentMenuListener.TOP_LEVEL_TAB;
		panel.reload(); 
		panel.updateTab();
	}
}
