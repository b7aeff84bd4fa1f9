/*
 * Selection listener that ignores the event details and, on every selection, tells the owning
 * collection import tab to show its preview.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {
	final CollectionImportTab wizard;

	ClearSelectionListener(CollectionImportTab wizard) {
		this.wizard = wizard;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		wizard.showPreview();
	}
}
