package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the owning search view's state when the regex option changes.
 */
class RefreshListener extends SelectionAdapter {
	final SearchView owner;

	RefreshListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.saveOwnState();
	}
}
