/*
 * Passes each key press to every listener of the host, and for the left and right arrow keys also
 * calls enterPressed on every listener after that.
 */
package t3.utils.columns;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyPressHandler extends KeyAdapter {
	KeyPressHandler(TableColumnsHost x) {
		owner = x;
	}
	final TableColumnsHost owner;

	@Override
	public void keyPressed(final KeyEvent e) {
		owner.listeners.forEach(x -> {
			x.keyPressed(e);
		});
		if (e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
			owner.listeners.forEach(ViewerEventHandler::enterPressed);
		}
	}
}
