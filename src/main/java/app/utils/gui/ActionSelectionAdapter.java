/*
 * Selection listener that asks its FilterPanel owner to close its bar each time the widget it is
 * attached to is selected.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {
	final FilterPanel owner;

	ActionSelectionAdapter(FilterPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.closeBar();
	}
}
