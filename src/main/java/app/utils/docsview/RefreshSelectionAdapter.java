/*
 * Selection handler that makes the owning document view run its filter again whenever the widget
 * is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {
	final DocumentViewBase owner;

	RefreshSelectionAdapter(DocumentViewBase owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		owner.onFilter();
	}
}
