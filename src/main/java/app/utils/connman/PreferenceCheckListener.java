package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Record document update" check box of the history tab.
 */
class PreferenceCheckListener extends SelectionAdapter {

	final ConnectionDialog page;

	PreferenceCheckListener(ConnectionDialog page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Stores the new check state before updateSaveButton runs, so it judges the changed
		// options.
		page.historyOptions.setUpdateEnabled(page.recordUpdateButton.getSelection());
		page.updateSaveButton();
	}
}
