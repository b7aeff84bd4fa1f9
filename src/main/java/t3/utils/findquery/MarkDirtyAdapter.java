/*
 * Sets the options dialog's skipValidation flag to true whenever the attached widget is selected;
 * nothing here resets it.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MarkDirtyAdapter extends SelectionAdapter {
	
	final FindOptionsDialog state;
	
	MarkDirtyAdapter(FindOptionsDialog state) {
		this.state = state;
	}
	
	public void widgetSelected(SelectionEvent e) {
		state.skipValidation = true;
	}
}
