package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Another database was chosen: the old results go, the title follows and the collections of
 * the new database are loaded.
 */
class ResetSearchListener extends SelectionAdapter {
	final SearchView owner;

	ResetSearchListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.database = owner.selectedDatabaseName();
		owner.clearResults();
		owner.updateTitle();
		owner.refreshCollections();
	}
}
