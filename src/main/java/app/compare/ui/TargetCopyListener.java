package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

/**
 * Listener that runs the context's document copy action for the target side.
 */
class TargetCopyListener extends SelectionAdapter {
	/**
	 * Reference to the comparison panel
	 */
	final SyncViewHolder holder;

	/**
	 * Keeps the holder whose context handles the copy.
	 */
	TargetCopyListener(SyncViewHolder outer) {
		this.holder = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Copies the document for the TARGET endpoint.
		holder.container.copyDocumentToLocation(Endpoint.TARGET);
	}
}
