/*
 * Keeps history deletion enabled exactly while the record-delete button is selected, then
 * re-evaluates the dialog's save button after every toggle.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ModeToggleListener extends SelectionAdapter {
	final ConnectionDialog page;
	
	ModeToggleListener(ConnectionDialog page) {
		this.page = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if(page.recordDeleteButton.getSelection()) {
			page.historyOptions.setDeleteEnabled(true);
		} else {
			page.historyOptions.setDeleteEnabled(false);
		}
		page.updateSaveButton();
	}
}
