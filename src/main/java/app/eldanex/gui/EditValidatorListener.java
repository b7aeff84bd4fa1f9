package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add / Edit Validator on the selected collection.
 */
class EditValidatorListener extends SelectionAdapter {
	final ConnectionTreeView owner;

	EditValidatorListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The app window picks the collection; nothing from the event is passed on.
		owner.appWindow.editValidator();
	}
}
