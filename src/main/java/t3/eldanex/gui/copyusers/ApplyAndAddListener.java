package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the window and then adds the user when selected.
 *
 */
class ApplyAndAddListener extends SelectionAdapter {
    final UsersTab owner;

    ApplyAndAddListener(UsersTab owner1) {
        this.owner = owner1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The window is closed first and the user is added afterwards. Keep this order.
        owner.refreshMenuAndTree();
        owner.addUser();
    }
}
