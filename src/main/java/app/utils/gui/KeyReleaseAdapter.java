/*
 * Key listener that runs its action on each key release, whichever key it is.
 */
package app.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyReleaseAdapter extends KeyAdapter {
	final PasswordField	owner;
	final Runnable	action;

	KeyReleaseAdapter(PasswordField owner, Runnable action) {
		this.owner  = owner;
		this.action = action;
	}

	public void keyReleased(KeyEvent e) {
		action.run();
	}
}
