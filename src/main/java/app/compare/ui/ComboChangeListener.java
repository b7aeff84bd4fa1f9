/*
 * On a page-size combo selection, stores the parsed size in the view and reloads the current page
 * with it; on Windows the first event only stores the size and skips the reload.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Platform2;

class ComboChangeListener extends SelectionAdapter {

	final SyncViewContainer view;
	boolean skipNext = Platform2.isWindows(); // on Windows the first selection event does not reload the page

	ComboChangeListener(SyncViewContainer documentPair) {
		this.view = documentPair;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A negative index means no entry is selected, so the earlier pageSize is kept for the
		// reload.
		if (this.view.pageSizeCombo.getSelectionIndex() >= 0) {
			this.view.pageSize = this.view.readPageSize();
		}

		if (skipNext) {
			skipNext = false;
		} else {
			this.view.loadPage(this.view.currentPage, this.view.pageSize);
		}
	}
}
