/*
 * Unticks the highlighted rows via checkSelected(false), then hands the root node to
 * onSelectionChanged, so consumers see the updated check states.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UntickSelectedListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
            controller.checkSelected(false);
        controller.onSelectionChanged.accept(controller.rootNode);
    }

    FieldSelectionPanel controller;

    UntickSelectedListener(FieldSelectionPanel controller) {
        this.controller = controller;

    }
}
