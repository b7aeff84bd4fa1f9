/*
 * Opening a row calls the dialog's assignSelected, which moves the selected assigned actions back
 * to the available list.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;

class AssignOpenListener implements IOpenListener {
    final RoleEditDialog owner;

    AssignOpenListener(RoleEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void open(OpenEvent event) {
        owner.assignSelected();
    }
}
