package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A SelectionListener that passes the selection on to the owner's open action
 */
class RunSelectionListener extends SelectionAdapter {
	final ConnectionManagerDialogBase owner;

	RunSelectionListener(final ConnectionManagerDialogBase owner) {
		this.owner = owner;
	}

	   @Override
	   public void widgetSelected(final SelectionEvent e) {
		   // The event details are ignored. Any selection simply runs the owner's open action.
		   owner.onOpen();
	   }
}
