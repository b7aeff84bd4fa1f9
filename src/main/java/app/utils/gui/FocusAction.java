package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusAction extends FocusAdapter {
/**
 * Hands the action to owner.closeThen when focus arrives instead of running it directly.
 */
final ActionDispatcher owner;
final Runnable action;
FocusAction(ActionDispatcher ti, Runnable run) {
	owner = ti;
	action = run;
}
@Override
public void focusGained(FocusEvent evt) {
	owner.closeThen(action);				 
}
}
