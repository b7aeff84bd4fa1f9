/*
 * Selection handler that calls onDetach on the view and then refreshes it, in that order.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetRefreshListener extends SelectionAdapter {

	final SyncViewContainer view;

	ResetRefreshListener(SyncViewContainer documentPair) {
		this.view = documentPair;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.onDetach();
		view.refresh();
	}
}
