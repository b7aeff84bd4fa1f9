/*
 * Reloads a UserListModel's role table when its database combo selection changes; an empty
 * selection is ignored, and cached roles are reused.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DatabaseComboListener extends SelectionAdapter {

    final UserListModel roleChooser;

    DatabaseComboListener(UserListModel roleChooser) {
        this.roleChooser = roleChooser;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        roleChooser.loadSelectedDatabase();
    }
}
