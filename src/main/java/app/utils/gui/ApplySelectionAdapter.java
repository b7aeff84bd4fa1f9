/*
 * Selection handler that sets the owning text field's value from its fallback supplier and then
 * moves the cursor to the end.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionAdapter extends SelectionAdapter {
	final TokenizedTextField	owner;

	ApplySelectionAdapter(TokenizedTextField owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		owner.setValue((String) owner.fallbackSupplier.get());
		// The cursor move comes after setValue, so it uses the length of the new text.
		owner.moveCursorToEnd();
	}
}
