/*
 * Forwards a selection to pasteUsers on the owning panel's view; the listener keeps no state of
 * its own.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes users when selected.
 *
 */
class ManageRolesListener extends SelectionAdapter {
    final UserListPanel owner;

    ManageRolesListener(UserListPanel owner1) {
        this.owner = owner1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.view.pasteUsers();
    }
}
