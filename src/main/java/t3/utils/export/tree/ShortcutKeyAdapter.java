package t3.utils.export.tree;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import app.utils.actions.ShortcutTable;

/**
 * Runs the field tree's key shortcuts; a handled key is consumed.
 */
class ShortcutKeyAdapter extends KeyAdapter {
    final FieldSelectionPanel panel;
    final ShortcutTable shortcuts;

    ShortcutKeyAdapter(FieldSelectionPanel panel, ShortcutTable shortcuts) {
        this.panel = panel;
        this.shortcuts = shortcuts;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (shortcuts.dispatchKey(e.keyCode, e.stateMask)) {
            // doit=false stops further handling, so a shortcut key is not also acted on by the
            // tree.
            e.doit = false;
        }
    }
}
