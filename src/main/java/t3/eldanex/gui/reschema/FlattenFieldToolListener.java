/*
 * Selection listener that calls the panel's flattenSelectedField, the same call
 * FlattenFieldListener makes, on each selection.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlattenFieldToolListener extends SelectionAdapter {
    final ReschemaPanel controller;

    FlattenFieldToolListener(ReschemaPanel controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent se) {
        controller.flattenSelectedField();
    }

}
