/*
 * Selection handler that calls focusAndSelect on the owning filter panel.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {
	final FilterPanel	owner;

	RefreshSelectionAdapter(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.focusAndSelect();
	}
}
