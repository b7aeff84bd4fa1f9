/*
 * On selection, refreshes the panel right away and then opens its delete dialog, passing false.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	RunAdapter(QueryTabBase panel) {
		this.panel = panel;
	}

	public void widgetSelected(SelectionEvent e) {
		panel.refreshNow();
		panel.openDeleteDialog(false);
	}
}
