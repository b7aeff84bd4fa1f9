/*
 * Selection listener that calls the panel's moveFieldUp on each selection, leaving the choice of
 * field to the panel.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveFieldUpToolListener extends SelectionAdapter {
    final ReschemaPanel controller;

    MoveFieldUpToolListener(ReschemaPanel controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent se) {
        controller.moveFieldUp();
    }

}
