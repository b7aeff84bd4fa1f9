/*
 * Selection listener that calls the panel's moveFieldToParent on each selection, leaving the
 * choice of field to the panel.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveToParentMenuListener extends SelectionAdapter {
    final ReschemaPanel controller;

    MoveToParentMenuListener(ReschemaPanel controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent se) {
        controller.moveFieldToParent();
    }

}
