/*
 * Remove button handler for a RolesTab; the roles to remove come from the tab's state, not from
 * the event.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveButtonListener extends SelectionAdapter {

    final RolesTab view;

    RemoveButtonListener(RolesTab view) {
        this.view = view;
    }

    /**
     * refreshMenuAndTree always runs before the roles are removed.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        view.refreshMenuAndTree();
        view.removeRoles();
    }
}
