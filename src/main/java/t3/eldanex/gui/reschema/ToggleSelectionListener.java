/*
 * Delete handler whose target depends on the view: while the overview is selected it deletes the
 * selected units; otherwise it calls deleteCurrentUnit.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {
    final ReschemaPane controller;

    ToggleSelectionListener(ReschemaPane controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (controller.isOverviewSelected()) {
            controller.deleteSelectedUnits();
        } else {
            controller.deleteCurrentUnit();
        }
    }
}
