/*
 * Passes each selection event to the owner's callback, read when the event fires, and does nothing
 * while the callback is null.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionDelegate extends SelectionAdapter {
	final LabelLinkComposite owner;

	OwnerSelectionDelegate(LabelLinkComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		if (owner.callback != null) {
			owner.callback.accept(e);
		}
	}
}
