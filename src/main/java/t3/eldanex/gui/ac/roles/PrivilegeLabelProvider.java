package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.Action2;
import t3.utils.role.Privilege;

/**
 * Label provider for privileges and actions.
 */
public class PrivilegeLabelProvider extends ColumnLabelProvider {
    /**
     * Privileges show their resource's short string and actions their name; anything else gets the
     * default text and image.
     */
    @Override
    public String getText(Object el) {
        if (el instanceof Privilege) {
            return ((Privilege) el).getResource().toShortString();
        }
        if (el instanceof Action2) {
            return ((Action2) el).getName();
        }
        return super.getText(el);
    }

    @Override
    public Image getImage(Object el) {
        if (el instanceof Privilege) {
            return Privilege.getIcon();
        }
        if (el instanceof Action2) {
            return Action2.getIcon();
        }
        return super.getImage(el);
    }
}
