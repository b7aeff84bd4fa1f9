/*
 * Selection handler that calls onDetach on the view, then steps it back by one page.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LastPageListener extends SelectionAdapter {

	final SyncViewContainer view;

	LastPageListener(SyncViewContainer documentPair) {
		this.view = documentPair;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.view.onDetach();

		if (this.view.currentPage == 0) {
			return;
		}

		// Clamped at zero: with currentPage 30 and pageSize 25 it loads from 5, and the next press
		// loads from 0.
		int previousPage = Math.max(0, this.view.currentPage - this.view.pageSize);
		this.view.loadPage(previousPage, this.view.pageSize);
	}
}
