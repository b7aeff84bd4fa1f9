/*
 * Key handler that on Escape (SWT key code 27) clears the tree's selection and passes a new empty
 * StructuredSelection to the panel's updateTargetButtons, so the buttons are updated for nothing
 * selected without reading the tree.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

class TreeEscapeKeyListener
extends KeyAdapter {
    final Tree tree;
    final ReschemaPanel panel;

    TreeEscapeKeyListener(ReschemaPanel panel, Tree tree) {
        this.panel = panel;
        this.tree = tree;
    }

    public void keyPressed(KeyEvent e) {
        if (e.keyCode == 27) {
            this.tree.deselectAll();
            this.panel.updateTargetButtons(new StructuredSelection());
        }
    }
}
