package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting this widget asks the panel to delete the selected custom fields.
 */
class DeleteCustomFieldListener extends SelectionAdapter {
    final ReschemaPanel controller;

    DeleteCustomFieldListener(ReschemaPanel controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent se) {
        // The event is not read; the panel deletes what is selected there.
        controller.deleteCustomField();
    }

}
