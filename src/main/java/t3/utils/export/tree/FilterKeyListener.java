/*
 * Adds two keyboard shortcuts to the control it is attached to: one hands focus to the panel's
 * field tree, the other asks the panel to clear an active filter.
 */
package t3.utils.export.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FilterKeyListener extends KeyAdapter {
    @Override
    public void keyPressed(KeyEvent e) {
            // Ctrl/Cmd+F moves the focus to the field tree, Esc clears the filter
            if (e.keyCode == 'f' && ((e.stateMask & SWT.MOD1) > 0)) {
                // Setting doit to false cancels the key event, so the 'f' is not also delivered to
                // the control as typed input.
                e.doit = false;
                controller.fieldTree.getTree().setFocus();
            }
            else if (e.keyCode == SWT.ESC) {
                controller.clearFilterIfActive();
            }
        }

    FieldSelectionPanel controller;

    FilterKeyListener(FieldSelectionPanel controller) {
        this.controller = controller;
    }
}
