/*
 * On widget selection, hands the action to the dispatcher's closeThen instead of running it
 * directly.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionAction extends SelectionAdapter {
	final ActionDispatcher owner;
	final Runnable action;
	SelectionAction(ActionDispatcher ti, Runnable run) {
		owner = ti;
		action = run;
	}
	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.closeThen(action);
	}
}
