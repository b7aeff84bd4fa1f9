package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open Aggregation Editor for the collection or view selected in the connection tree.
 */
class AggregationSelectionListener extends SelectionAdapter {
	final ShellMenu owner;

	AggregationSelectionListener(ShellMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Opens the view named by ShellMenu.MENU_ID; the event and tree selection are not read
		// here.
		owner.appWindow.openViewByName(ShellMenu.MENU_ID);
	}
}
