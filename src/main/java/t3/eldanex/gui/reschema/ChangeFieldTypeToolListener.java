/*
 * Tool-item selection handler that hands every selection straight to the panel's changeFieldType,
 * the same call the change-type menu handler makes.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChangeFieldTypeToolListener extends SelectionAdapter {
    final ReschemaPanel view;

    ChangeFieldTypeToolListener(ReschemaPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.changeFieldType();
    }
}
