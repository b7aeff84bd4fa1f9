package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add Index on the selected collection.
 */
class LabeledItemListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	LabeledItemListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Selection triggers addIndex; the app window chooses the collection, not the event.
		owner.appWindow.addIndex();
	}
}
