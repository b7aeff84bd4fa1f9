/*
 * Selection listener that forwards each selection to the connection tree view's
 * copyCollectionsFrom action.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyCollectionsListener extends SelectionAdapter {
	
	final ConnectionTreeView view;
	
	CopyCollectionsListener(final ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.copyCollectionsFrom();
	}
	
}
