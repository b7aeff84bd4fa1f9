/*
 * Calls the panel's refresh whenever the attached widget is selected; the event details are not
 * used.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	RefreshAdapter(QueryTabBase panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.refresh();
	}
	
}
