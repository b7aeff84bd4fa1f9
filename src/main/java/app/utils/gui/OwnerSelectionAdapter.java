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
		// Reapplies the filter with both flags true; the B variant passes false for the second
		// one.
		owner.filterView.apply(true, true);
	}
}
