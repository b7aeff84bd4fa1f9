/*
 * Closes the owning dialog's query model when the attached widget is selected, ignoring the event
 * details.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseAdapter extends SelectionAdapter {
	
	final QueryDialog owner;
	
	CloseAdapter(QueryDialog owner) {
		this.owner = owner;
	}
	
	public void widgetSelected(SelectionEvent e) {
		owner.model.close();
	}
	
}
