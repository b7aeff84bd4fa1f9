/*
 * On each selection, calls refreshNow and then reloadCurrentPage on the live collection view, in
 * that fixed order.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {
	final LiveCollectionView target;

	ToolbarActionListener(LiveCollectionView target) {
		this.target = target;
	}

	public void widgetSelected(SelectionEvent e) {
		target.refreshNow();
		target.reloadCurrentPage();
	}
}
