/*
 * When the watched control gains focus, refreshes the panel immediately and then marks the
 * top-level tab as the active tab kind.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabKind;

class FocusShowTabAdapter extends FocusAdapter {
	
	final QueryTabBase panel;
	
	FocusShowTabAdapter(QueryTabBase panel) {
		this.panel = panel;
	}
	
	public void focusGained(FocusEvent e) {
		panel.refreshNow();
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
	}
	
}
