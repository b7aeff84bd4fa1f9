/*
 * Selection listener that opens the selected collection through the tree view, passing the fixed
 * string "connectionTree" to openCollection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenCollectionListener extends SelectionAdapter {
	
	final ConnectionTreeView view;
	
	OpenCollectionListener(final ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.openCollection("connectionTree");
	}
	
}
