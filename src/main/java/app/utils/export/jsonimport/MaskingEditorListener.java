package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the field masking editor of a CSV import tab.
 */
class MaskingEditorListener extends SelectionAdapter {
	final CsvImportTab tab;

	MaskingEditorListener(CsvImportTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// All editor handling stays in the tab. This only forwards the click.
		tab.openMaskingEditor();
	}
}
