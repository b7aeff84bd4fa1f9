/*
 * Presses OK on the given MessageDialog2 when the main Enter key or the keypad Enter key goes
 * down.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {

    final MessageDialog2 dialog;

    EnterKeyListener(MessageDialog2 window) {
        dialog = window;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Any other key is ignored, so typing in the widget is unaffected.
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            dialog.okPressed();
        }
    }
}
