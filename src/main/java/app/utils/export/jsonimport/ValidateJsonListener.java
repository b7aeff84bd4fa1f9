package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes the "Validate JSON before import" checkbox into the tab's option and marks the tab dirty.
 */
class ValidateJsonListener extends SelectionAdapter {
	final JsonImportTab tab;

	ValidateJsonListener(JsonImportTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Reads the checkbox instead of toggling the option, so the option always matches what the
		// box shows.
		tab.validateJson = tab.validateJsonButton.getSelection();
		tab.markDirty();
	}
}
