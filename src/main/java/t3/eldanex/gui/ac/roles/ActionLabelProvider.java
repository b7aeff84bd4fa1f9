package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.PrivilegeAction;

/**
 * Elements that are not PrivilegeAction show the placeholder "<Action>" and the default image.
 */
class ActionLabelProvider extends ColumnLabelProvider {
    final RoleEditDialog owner;

    ActionLabelProvider(RoleEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // Only PrivilegeAction elements get a real name and the action icon.
        if (!(element instanceof PrivilegeAction)) {
            return "<Action>";
        }
        return ((PrivilegeAction) element).getName();
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof PrivilegeAction) {
            return PrivilegeAction.getIcon();
        }
        return super.getImage(element);
    }
}
