package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.Action2;

/**
 * Elements that are not Action2 show the placeholder "<Action>" and the default image.
 */
class ActionLabelProvider extends ColumnLabelProvider {
    final RoleEditDialog owner;

    ActionLabelProvider(RoleEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // Only Action2 elements get a real name and the action icon.
        if (!(element instanceof Action2)) {
            return "<Action>";
        }
        return ((Action2) element).getName();
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof Action2) {
            return Action2.getIcon();
        }
        return super.getImage(element);
    }
}
