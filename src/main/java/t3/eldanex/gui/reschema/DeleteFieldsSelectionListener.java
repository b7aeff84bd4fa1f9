/*
 * Selection handler that calls the panel's deleteSelectedFields on every selection event, without
 * reading anything from the event itself.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteFieldsSelectionListener
extends SelectionAdapter {
    final ReschemaPanel panel;

    DeleteFieldsSelectionListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        this.panel.deleteSelectedFields();
    }
}
