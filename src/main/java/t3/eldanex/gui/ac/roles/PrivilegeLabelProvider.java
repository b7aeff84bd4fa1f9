/*
 * Labels rows: a Privilege shows its resource's short string with the privilege icon, a
 * PrivilegeAction shows its name with the action icon, and any other element falls back to
 * ColumnLabelProvider's default text and image.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.PrivilegeAction;
import t3.utils.role.Privilege;

/**
 * Label provider for privileges and actions.
 */
public class PrivilegeLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object el) {
        if (el instanceof Privilege) {
            return ((Privilege) el).getResource().toShortString();
        }
        if (el instanceof PrivilegeAction) {
            return ((PrivilegeAction) el).getName();
        }
        return super.getText(el);
    }

    @Override
    public Image getImage(Object el) {
        if (el instanceof Privilege) {
            return Privilege.getIcon();
        }
        if (el instanceof PrivilegeAction) {
            return PrivilegeAction.getIcon();
        }
        return super.getImage(el);
    }
}
