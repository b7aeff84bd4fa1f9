/*
 * Adapts a Runnable to an SWT selection listener, running it on every selection without looking at
 * the event.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

	final ConnectionDialog owner;
	final Runnable action;

	RunnableSelectionListener(ConnectionDialog owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}

}
