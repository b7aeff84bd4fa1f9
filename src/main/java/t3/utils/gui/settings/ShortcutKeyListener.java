/*
 * Captures a key combination for ShortcutDialog. Every key press stores the combination and
 * disables OK, and shows it only if it has a key code.
 */
package t3.utils.gui.settings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import app.utils.actions.KeyCombination;

class ShortcutKeyListener implements KeyListener {
    final ShortcutDialog owner;

    ShortcutKeyListener(ShortcutDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        owner.selected = KeyCombination.fromEvent(keyEvent);
        owner.getButton(IDialogConstants.OK_ID).setEnabled(false);

        if (owner.selected.hasKeyCode()) {
            owner.shortcutText.setText(owner.selected.getFormattedKeyStroke());
        }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        // A release re-enables OK and recomputes conflicts only when the stored combination has a
        // key code.
        if ((owner.selected != null) && owner.selected.hasKeyCode()) {
            owner.getButton(IDialogConstants.OK_ID).setEnabled(true);
            owner.updateConflicts();
        }
    }
}
