/*
 * On selection, takes and runs each action from the dialog's pendingActions in poll order until
 * the queue is empty. Any action queued during the loop also runs.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PendingActionsListener extends SelectionAdapter {
	final CopyConflictDialog owner;
	
	PendingActionsListener(CopyConflictDialog owner) {
		this.owner = owner;
	}
	
	@Override public void widgetSelected(SelectionEvent e) {
		while (!owner.pendingActions.isEmpty()) {
			owner.pendingActions.poll().run();
		}					
	}	
}
