package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open View Tab for the selected view.
 */
class SaveAllListener extends SelectionAdapter {
	/**
	 * The tree view whose current selection decides which view tab is opened.
	 */
	final ConnectionTreeView owner;

	SaveAllListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openSelectedView();
	}
}
