/*
 * Selection listener that opens the aggregation editor from the tree view, passing the fixed
 * string "connectionTree".
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenViewListener extends SelectionAdapter {
	
	final ConnectionTreeView view;

	OpenViewListener(final ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.openAggregationEditor("connectionTree");
	}
}
