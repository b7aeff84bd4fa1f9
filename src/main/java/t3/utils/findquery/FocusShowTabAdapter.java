package t3.utils.findquery;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.MoveToParentMenuListener;

/**
 * On focus, refreshes the panel and then resets the tab level to the top.
 */
class FocusShowTabAdapter extends FocusAdapter {
	
	final AppWindow panel;
	
	FocusShowTabAdapter(AppWindow panel) {
		this.panel = panel;
	}
	
	public void focusGained(FocusEvent e) {
		panel.refreshNow();
		panel.tabLevel = MoveToParentMenuListener.TOP_LEVEL_TAB;
	}
	
}
