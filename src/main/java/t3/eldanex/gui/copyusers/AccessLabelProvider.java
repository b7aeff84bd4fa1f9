/*
 * Supplies text and icon for rows of the users tree. A Role shows its name and the shared Role
 * icon. A RoleEntry shows "name@database" and its own image, for example name read and database
 * sales give "read@sales". Any other element gets ColumnLabelProvider's defaults.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.Role;
import t3.utils.role.RoleEntry;

public class AccessLabelProvider extends ColumnLabelProvider {
	@Override public String getText(Object element) {
		if (element instanceof Role) {
			return ((Role)element).getName();
		}
		else if (element instanceof RoleEntry) {
			RoleEntry access = (RoleEntry)element;
			return access.getName() + "@" + access.getDatabase();
		}
		return super.getText(element);
	}
	@Override public Image getImage(Object element) {
		if (element instanceof Role) {
			return Role.getIcon();
		}
		else if (element instanceof RoleEntry) {
			RoleEntry access = (RoleEntry)element;
			return access.getImage();
		} else {
			return super.getImage(element);
		}
	}
}
