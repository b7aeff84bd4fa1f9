/*
 * Button handler that calls the roles panel's selectAll when clicked.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllAdapter extends SelectionAdapter {
    final RolesPanel panel;

    SelectAllAdapter(RolesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.selectAll();
    }
}
