package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu handler that calls the same panel method as DeleteCustomFieldListener.
 */
class DeleteCustomFieldMenuListener
extends SelectionAdapter {
    final ReschemaPanel panel;

    DeleteCustomFieldMenuListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        // Deletes the custom fields that are currently selected in the panel.
        this.panel.deleteCustomField();
    }
}
