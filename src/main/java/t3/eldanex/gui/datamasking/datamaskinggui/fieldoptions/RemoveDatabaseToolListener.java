package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards any selection to the toolbar's removeDatabase, ignoring the event details.
 */
class RemoveDatabaseToolListener extends SelectionAdapter {
	final ConnectionTreeToolbar owner;

	RemoveDatabaseToolListener(ConnectionTreeToolbar connectionTreeToolbar) {
		owner = connectionTreeToolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent event2) {
		// Same as the menu listener: every selection leads to one removeDatabase call.
		owner.removeDatabase();
	}
}
