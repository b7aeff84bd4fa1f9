/*
 * Selection listener that calls the panel's extractSelectedField on each selection, so the panel
 * decides which field is affected.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExtractFieldListener extends SelectionAdapter {
    final ReschemaPanel controller;

    ExtractFieldListener(ReschemaPanel controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent se) {
        controller.extractSelectedField();
    }

}
