/*
 * Key handler that reacts only to Escape (SWT key code 27): it clears the tree's selection first,
 * then has the panel refresh its source buttons so they see nothing selected.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

class EditorEscapeKeyListener
extends KeyAdapter {
    final Tree tree;
    final ReschemaPanel panel;

    EditorEscapeKeyListener(ReschemaPanel panel, Tree tree) {
        this.panel = panel;
        this.tree = tree;
    }

    public void keyPressed(KeyEvent e) {
        if (e.keyCode == 27) {
            this.tree.deselectAll();
            this.panel.updateSourceButtons();
        }
    }
}
