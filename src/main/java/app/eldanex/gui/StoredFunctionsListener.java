/*
 * Selection listener that asks the tree view's application window to open the first selected item.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StoredFunctionsListener extends SelectionAdapter {
	
	final ConnectionTreeView view;
	
	StoredFunctionsListener(final ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.appWindow.openFirstSelected();
	}
	
}
