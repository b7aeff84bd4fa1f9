/*
 * Starts editing in RolesTab whenever the viewer reports an open event, such as a double-click or
 * Enter.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;

class RoleOpenListener implements IOpenListener {

    final RolesTab view;

    RoleOpenListener(RolesTab view) {
        this.view = view;
    }

    @Override
    public void open(OpenEvent event) {
        view.editRole();
    }
}
