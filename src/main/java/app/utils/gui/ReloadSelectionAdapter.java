/*
 * Selection handler that runs the owning filter panel's search at once.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionAdapter extends SelectionAdapter {
	final FilterPanel	owner;

	ReloadSelectionAdapter(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.searchNow();
	}
}
