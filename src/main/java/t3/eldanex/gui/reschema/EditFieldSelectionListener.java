/*
 * Selection handler that calls the panel's editSelectedField on every selection event, without
 * reading anything from the event itself.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditFieldSelectionListener
extends SelectionAdapter {
    final ReschemaPanel panel;

    EditFieldSelectionListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        this.panel.editSelectedField();
    }
}
