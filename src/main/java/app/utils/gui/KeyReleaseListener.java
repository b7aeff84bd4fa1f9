/*
 * Key listener that runs its action on every key release in the control it is attached to.
 */
package app.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyReleaseListener extends KeyAdapter {

    final Runnable action;
    final TextFieldEditor owner;

    KeyReleaseListener(TextFieldEditor owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    public void keyReleased(KeyEvent keyEvent) {
        action.run();
    }

}
