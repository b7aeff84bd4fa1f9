/*
 * Selection handler that calls copyDocumentToOpposite on the holder's container with
 * Endpoint.TARGET; the listener for the other direction passes Endpoint.SOURCE instead.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class CopyDocumentToSourceListener extends SelectionAdapter {

	final SyncViewHolder context;

	CopyDocumentToSourceListener(SyncViewHolder treeMenuListener) {
		this.context = treeMenuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		this.context.container.copyDocumentToOpposite(Endpoint.TARGET);
	}
}
