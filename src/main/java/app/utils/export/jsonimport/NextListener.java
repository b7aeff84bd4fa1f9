/*
 * Selection listener that tells the owning JSON import tab to hide its preview each time its
 * widget is selected.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextListener extends SelectionAdapter {
	final JsonImportTab owner;
	
	NextListener(JsonImportTab owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.hidePreview();
	}
	
}
