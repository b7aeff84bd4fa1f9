package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunListener extends SelectionAdapter {
	final JsonImportTab owner;
	
	RunListener(JsonImportTab owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Clicking the button pastes the clipboard contents into the owner.
		owner.pasteFromClipboard();
	}
	
}
