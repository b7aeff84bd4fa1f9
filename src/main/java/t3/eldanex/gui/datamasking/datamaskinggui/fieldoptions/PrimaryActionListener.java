package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards any selection to the toolbar's primary action, ignoring the event details.
 */
class PrimaryActionListener extends SelectionAdapter {
	final ConnectionTreeToolbar owner;

	PrimaryActionListener(ConnectionTreeToolbar connectionTreeToolbar) {
		owner = connectionTreeToolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent event2) {
		owner.removeDatabase();
	}
}
