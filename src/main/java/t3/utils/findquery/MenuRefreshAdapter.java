package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the panel's menu on every selection.
 */
class MenuRefreshAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	MenuRefreshAdapter(QueryTabBase panel) {
		this.panel = panel;
	}

	public void widgetSelected(SelectionEvent e) {
		panel.showQueryHistory();
	}
}
