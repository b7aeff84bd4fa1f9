/*
 * On each selection, opens the owner's panel through toggle with the arguments true and false.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionAdapterB extends SelectionAdapter {
	final FilterPanel owner;

	OwnerSelectionAdapterB(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		owner.toggle(true, false);
	}
}
