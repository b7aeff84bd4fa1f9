/*
 * Key listener that closes its JSON editor dialog on Escape and clears doit so the widget does not
 * also handle the key.
 */
package t3.utils.datefilter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EscapeKeyCloser extends KeyAdapter {

	final JsonEditorDialog dialog;
	
	EscapeKeyCloser(JsonEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.ESC) {
			e.doit = false;
			dialog.close();
		}
	}
 
}
