/*
 * Mouse listener that runs okPressed on the given UserListModel on a double click; other mouse
 * events keep MouseAdapter's empty defaults.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OkOnDoubleClickListener extends MouseAdapter {
    final UserListModel dialog;

    OkOnDoubleClickListener(UserListModel userListModel) {
        dialog = userListModel;
    }

    public void mouseDoubleClick(MouseEvent e) {
        dialog.okPressed();
    }
}
