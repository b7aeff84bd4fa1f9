/*
 * Add button handler for a RolesTab: each selection rebuilds the tab's menu and tree and then
 * starts adding a role.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddButtonListener extends SelectionAdapter {

    final RolesTab view;

    AddButtonListener(RolesTab view) {
        this.view = view;
    }

    /**
     * refreshMenuAndTree always runs before addRole.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        view.refreshMenuAndTree();
        view.addRole();
    }
}
