package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

/**
 * Listener that runs the context's field copy action for the source side.
 */
class CopyFieldToSourceListener extends SelectionAdapter {
	/**
	 * Reference to the comparison panel
	 */
	final SyncViewHolder holder;

	/**
	 * Keeps the holder whose context handles the copy.
	 */
	CopyFieldToSourceListener(SyncViewHolder outer) {
		this.holder = outer;
	}

	/**
	 * copyFieldToLocation(SOURCE) replaces the fields selected in the source tree with the values
	 * of their target counterparts.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Copies the field for the source endpoint rather than hiding anything.
		holder.container.copyFieldToLocation(Endpoint.SOURCE);
	}
}
