/*
 * Selection listener that, on any selection, asks the owning JSON import tab to show its preview
 * again.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelListener extends SelectionAdapter {
	final JsonImportTab owner;
	
	CancelListener(JsonImportTab owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.showPreview();
	}
	
}
