package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the owning search view's state when the match case option changes.
 */
class ReloadListener extends SelectionAdapter {
	final SearchView owner;

	ReloadListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.saveOwnState();
	}
}
