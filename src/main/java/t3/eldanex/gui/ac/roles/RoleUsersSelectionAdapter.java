/*
 * On selection, sets the users caption to the current-database wording and asks the roles panel to
 * list the role's users, passing false to showRoleUsers.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

class RoleUsersSelectionAdapter extends SelectionAdapter {
    final Label usersLabel;
    final RolesPanel panel;

    RoleUsersSelectionAdapter(RolesPanel panel, Label usersLabel) {
        this.panel = panel;
        this.usersLabel = usersLabel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        usersLabel.setText("Users in current DB who have been granted this role:");
        panel.showRoleUsers(false);
    }
}
