package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the panel's refresh on every selection.
 */
class RefreshAdapter extends SelectionAdapter {
	
	final AppWindow panel;
	
	RefreshAdapter(AppWindow panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.refresh();
	}
	
}
