/*
 * Key listener that runs its action after each key release, whatever the key.
 */
package app.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyReleasedAdapter extends KeyAdapter {
	final HostPortField owner;
	final Runnable action;

	KeyReleasedAdapter(HostPortField owner, Runnable action) {
		super();
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		action.run();
	}
}
