/*
 * Selection listener that calls the panel's addField on each selection of its widget, holding
 * nothing but the panel reference.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFieldListener extends SelectionAdapter {
    final ReschemaPanel controller;

    AddFieldListener(ReschemaPanel controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent se) {
        controller.addField();
    }

}
