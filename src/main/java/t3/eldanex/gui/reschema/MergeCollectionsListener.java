/*
 * Radio listener that sets the start page's singleMode to false when selected, so getSingleMode
 * then reports merge mode.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MergeCollectionsListener extends SelectionAdapter {
    final StartDialog controller;

    MergeCollectionsListener(StartDialog controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent se) {
        controller.singleMode = false;
    }

}
