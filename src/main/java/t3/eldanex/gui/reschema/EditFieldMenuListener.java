/*
 * Menu selection handler that forwards every selection to the panel's editSelectedField, ignoring
 * the event details.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditFieldMenuListener extends SelectionAdapter {
    final ReschemaPanel view;

    EditFieldMenuListener(ReschemaPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.editSelectedField();
    }
}
