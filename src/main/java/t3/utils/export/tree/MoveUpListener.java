/*
 * Delegates each button selection to moveSelectedUp on the panel given at construction, leaving
 * the reordering to that method.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
            controller.moveSelectedUp();
        }

    FieldSelectionPanel controller;

    MoveUpListener(FieldSelectionPanel controller) {
        this.controller = controller;
    }
}
