/*
 * Opening a row calls the dialog's unassignSelected, which moves the selected available actions
 * into the granted list.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;

class UnassignOpenListener implements IOpenListener {
    final RoleEditDialog owner;

    UnassignOpenListener(RoleEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void open(OpenEvent event) {
        owner.unassignSelected();
    }
}
