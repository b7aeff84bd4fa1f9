/*
 * Selection handler that resets the filter panel's search and then searches again for the text in
 * the find field.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchSelectionAdapter extends SelectionAdapter {
	final FilterPanel	owner;

	SearchSelectionAdapter(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.resetSearch();

		// The reset comes first, so this new search begins at offset 0.
		owner.search(owner.findText.getText(), 0);
	}
}
