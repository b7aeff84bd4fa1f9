/*
 * Button handler that calls the roles panel's removePrivileges when clicked.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionAdapter extends SelectionAdapter {
    final RolesPanel panel;

    RemoveSelectionAdapter(RolesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.removePrivileges();
    }
}
