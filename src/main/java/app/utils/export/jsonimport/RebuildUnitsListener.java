package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Rebuilds the import units of a BSON folder tab when the restore-users option is toggled, since
 * that option decides whether the whole folder can go in one unit.
 */
class RebuildUnitsListener extends SelectionAdapter {
	final BsonFolderImportTab tab;

	RebuildUnitsListener(BsonFolderImportTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs on every toggle, on and off, without reading the checkbox state.
		tab.rebuildUnits();
	}
}
