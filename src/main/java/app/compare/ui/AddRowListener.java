package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that loads the page following the currently shown documents.
 */
class AddRowListener extends SelectionAdapter {
	final SyncViewContainer context;

	/**
	 * Keeps the context that loads the page.
	 */
	AddRowListener(SyncViewContainer in) {
		context = in;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Detaches before loading, so the page load starts from a detached state.
		context.onDetach();
		// The next offset is the current offset plus the count shown; for example, 40 plus 20
		// shown gives 60.
		context.loadPage(context.currentPage + context.sourceDocs.size(), context.pageSize);
	}
}
