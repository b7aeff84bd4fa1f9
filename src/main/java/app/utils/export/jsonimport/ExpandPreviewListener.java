package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The expand button of the collapsed output preview of a CSV import tab.
 */
class ExpandPreviewListener extends SelectionAdapter {
	final CsvImportTab tab;

	ExpandPreviewListener(CsvImportTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Expanding is left to the tab. This listener only forwards the button press.
		tab.expandOutputPreview();
	}
}
