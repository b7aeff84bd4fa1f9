/*
 * Menu handler that calls removePrivileges on the owner's dialog, and only while that dialog's
 * remove button is enabled, so the menu and the button share one enabled state.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemovePrivilegeListener extends SelectionAdapter {
    final PrivilegeMenuListener owner;

    RemovePrivilegeListener(PrivilegeMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Delegate to the remove button, only while it is enabled
        if (owner.dialog.removeButton.isEnabled()) {
            owner.dialog.removePrivileges();
        }
    }
}
