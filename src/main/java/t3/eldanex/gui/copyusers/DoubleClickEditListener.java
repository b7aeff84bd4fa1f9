/*
 * Opens the UsersTab user editor on any double-click on the control it is attached to.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickEditListener extends MouseAdapter {

    final UsersTab view;

    DoubleClickEditListener(UsersTab view) {
        this.view = view;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        view.editUser();
    }
}
