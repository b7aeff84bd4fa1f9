/*
 * On selection, opens the tab's data masking editor, but only when a source connection is set and
 * the source collection is not an empty string. Otherwise it shows an error asking for a source
 * collection.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class ImportButtonListener extends SelectionAdapter {
	final CollectionImportTab wizard;

	ImportButtonListener(CollectionImportTab wizard) {
		this.wizard = wizard;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (wizard.sourceConnection == null || wizard.sourceCollection.equals("")) {
			MessageDialogs.showError(wizard.getShell(), "Collection Import - Data Masking", "Please select a source collection first");
			return;
		}
		wizard.openMaskingEditor();
	}
	
}
