/*
 * Radio listener that sets the start page's singleMode to true when selected, so getSingleMode
 * reports single-collection mode.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SingleCollectionListener extends SelectionAdapter {
    final StartDialog controller;

    SingleCollectionListener(StartDialog controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent se) {
        controller.singleMode = true;
    }

}
