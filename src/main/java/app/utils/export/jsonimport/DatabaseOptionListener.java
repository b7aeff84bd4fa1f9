/*
 * On each selection event, passes the database checkbox's current selected state to the BSON
 * archive tab's setDatabaseOption.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DatabaseOptionListener extends SelectionAdapter {
	final BsonArchiveImportTab page;

	DatabaseOptionListener(BsonArchiveImportTab page) {
		this.page = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		page.setDatabaseOption(page.databaseCheckbox.getSelection());
	}
	
}
