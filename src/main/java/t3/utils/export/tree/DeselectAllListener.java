/*
 * Clears every checkbox in the field tree by calling setAllChecked(false) on the panel, once per
 * button selection.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeselectAllListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
            controller.setAllChecked(false);
        }

    FieldSelectionPanel controller;

    DeselectAllListener(FieldSelectionPanel controller) {
        this.controller = controller;
    }
}
