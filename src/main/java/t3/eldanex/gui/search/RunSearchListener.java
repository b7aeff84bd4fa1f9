/*
 * Selection handler that starts the search view's search on each click, with no check of its own.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSearchListener extends SelectionAdapter {
	final SearchView owner;

	RunSearchListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.runSearch();
	}
}
