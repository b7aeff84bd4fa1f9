/*
 * Selection handler that asks the owning documents view to add an entry in field-path display
 * mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldPathSelectionAdapter extends SelectionAdapter {
	final DocumentsView owner;

	FieldPathSelectionAdapter(DocumentsView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		owner.onAdd(ValueDisplayMode.FIELD_PATH);
	}
}
