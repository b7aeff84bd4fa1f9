package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the window and then revokes the roles when selected.
 *
 */
class ApplyAndRemoveListener extends SelectionAdapter {
    final UsersTab owner;

    ApplyAndRemoveListener(UsersTab owner1) {
        this.owner = owner1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The window is closed first and the roles are revoked afterwards. Keep this order.
        owner.refreshMenuAndTree();
        owner.revokeRoles();
    }
}
