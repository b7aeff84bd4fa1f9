/*
 * Key listener that calls the new connection dialog's okPressed when either the main Return key or
 * the keypad Enter key is pressed.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class OkOnEnterListener extends KeyAdapter {

	final NewConnectionDialog dialog;

	OkOnEnterListener(NewConnectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			dialog.okPressed();
		}
	}

}
