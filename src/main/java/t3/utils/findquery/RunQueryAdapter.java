/*
 * On selection, refreshes the panel right away and then reloads its current page of results.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunQueryAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	RunQueryAdapter(QueryTabBase panel) {
		this.panel = panel;
	}

	public void widgetSelected(SelectionEvent e) {
		panel.refreshNow();
		panel.reloadCurrentPage();
	}
}
