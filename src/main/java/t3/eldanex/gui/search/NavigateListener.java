/*
 * Selection handler that stops the search view's running search on each click.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NavigateListener extends SelectionAdapter {
	final SearchView owner;

	NavigateListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.stopSearch();
	}
}
