package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.MoveToParentMenuListener;

/**
 * Resets the tab level to the top, then resets the fields.
 */
class ResetFieldsAdapter extends SelectionAdapter {
	
	final AppWindow panel;
	
	ResetFieldsAdapter(AppWindow panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.tabLevel = MoveToParentMenuListener.TOP_LEVEL_TAB;
		panel.resetFields();
	}
	
}
