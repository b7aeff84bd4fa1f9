package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open Map-Reduce for the database or collection selected in the connection tree.
 */
class MapReduceSelectionListener extends SelectionAdapter {
	final ShellMenu owner;

	MapReduceSelectionListener(ShellMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// getResultsView is used without a null check, so it must return a view here.
		owner.appWindow.getResultsView().openMapReduce();
	}
}
