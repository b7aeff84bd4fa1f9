/*
 * Selection handler that runs the default SelectionAdapter handling and then asks the search view
 * to apply its collection selection.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommitListener extends SelectionAdapter {
	final SearchView owner;

	CommitListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.applyCollectionSelection();
	}
}
