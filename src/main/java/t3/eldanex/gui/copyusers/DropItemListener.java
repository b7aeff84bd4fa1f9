/*
 * Handles the Drop item of the user context menu built by UserListPanel by calling dropUsers on
 * that panel's UsersTab.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropItemListener extends SelectionAdapter {

    final UserListPanel menuOwner;

    DropItemListener(UserListPanel menuOwner) {
        this.menuOwner = menuOwner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuOwner.view.dropUsers();
    }
}
