package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Find Value" tool item: shows the search bar of the current view, or hides it when it is
 * already shown.
 */
class FindValueSelectionAdapter extends SelectionAdapter {
	final DocumentViewBase owner;

	FindValueSelectionAdapter(DocumentViewBase owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection acts the same way; the selection state of the item is not checked.
		owner.setShowHidden(false);
	}
}
