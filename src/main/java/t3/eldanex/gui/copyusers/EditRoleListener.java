/*
 * Selection listener that has the owning RolesTab refresh its menu and tree first, then call
 * editRole.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditRoleListener extends SelectionAdapter {
    final RolesTab owner;

    EditRoleListener(RolesTab rolesTab) {
        owner = rolesTab;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.refreshMenuAndTree();
        owner.editRole();
    }
}
