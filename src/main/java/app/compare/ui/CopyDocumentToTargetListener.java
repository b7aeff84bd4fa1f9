/*
 * Selection handler that calls copyDocumentToOpposite on the holder's container with
 * Endpoint.SOURCE; the listener for the other direction passes Endpoint.TARGET instead.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class CopyDocumentToTargetListener extends SelectionAdapter {

	final SyncViewHolder context;

	CopyDocumentToTargetListener(SyncViewHolder treeMenuListener) {
		this.context = treeMenuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.context.container.copyDocumentToOpposite(Endpoint.SOURCE);
	}
}
