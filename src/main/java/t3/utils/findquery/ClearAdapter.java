/*
 * Toggles the panel's AI helper whenever the attached widget is selected; the event itself is not
 * read.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	ClearAdapter(QueryTabBase panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent e) {
		panel.toggleAiHelper();
	}
	
}
