/*
 * Turns SWT selection events into a call on the ConnectionTreeToolbar it was built with. The event
 * object itself is never read.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards any selection to the toolbar's addDatabase.
 */
class AddDatabaseMenuListener extends SelectionAdapter {
	final ConnectionTreeToolbar owner;

	AddDatabaseMenuListener(ConnectionTreeToolbar connectionTreeToolbar) {
		owner = connectionTreeToolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.addDatabase();
	}
}
