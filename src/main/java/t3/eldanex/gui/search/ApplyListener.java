/*
 * Selection handler that hands each click to the search view's openSelectedDocument and keeps no
 * state of its own.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {
	final SearchView owner;

	ApplyListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openSelectedDocument();
	}
}
