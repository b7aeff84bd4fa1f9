/*
 * Button handler that calls the roles panel's clearSelection when clicked.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionAdapter extends SelectionAdapter {
    final RolesPanel panel;

    ClearSelectionAdapter(RolesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.clearSelection();
    }
}
