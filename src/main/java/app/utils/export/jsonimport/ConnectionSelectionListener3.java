package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionSelectionListener3 extends SelectionAdapter {
	final BsonArchiveImportTab page;

	ConnectionSelectionListener3(BsonArchiveImportTab page) {
		this.page = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Mirrors the checkbox state into the page's database option on every toggle.
		page.setDatabaseOption(page.databaseCheckbox.getSelection());
	}
	
}
