package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionAdapter extends SelectionAdapter {
	final FilterPanel owner;

	OwnerSelectionAdapter(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		// Opens the bar with the replace row; the B variant opens it without.
		owner.toggle(true, true);
	}
}
