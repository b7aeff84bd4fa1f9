/*
 * Selection handler that calls findNext on the owning filter panel.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandSelectionAdapter extends SelectionAdapter {
	final FilterPanel	owner;

	ExpandSelectionAdapter(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.findNext();
	}
}
