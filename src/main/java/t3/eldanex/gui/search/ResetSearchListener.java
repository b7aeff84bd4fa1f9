package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Recomputes the name before clearing and refreshing, so the reload shows the reset state.
 */
class ResetSearchListener extends SelectionAdapter {
	final SearchView owner;

	ResetSearchListener(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.name = owner.computeName();
		owner.clearResults();
		owner.updateControls();
		owner.refresh();
	}
}
