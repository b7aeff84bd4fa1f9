/*
 * Selection handler that calls copyDocumentToLocation on the holder's container with
 * Endpoint.SOURCE each time it fires.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class SourceCopyListener extends SelectionAdapter {

	final SyncViewHolder context;

	SourceCopyListener(SyncViewHolder treeMenuListener) {
		this.context = treeMenuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.context.container.copyDocumentToLocation(Endpoint.SOURCE);
	}
}
