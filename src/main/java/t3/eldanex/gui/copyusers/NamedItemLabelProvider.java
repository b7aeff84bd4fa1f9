/*
 * Supplies the text and icon for rows of a JFace column: a Role is shown as its name, " @ " and
 * its database, with the Role icon, while any other element gets empty text and the image from
 * ColumnLabelProvider.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class NamedItemLabelProvider extends ColumnLabelProvider {

	final UserPickerDialog viewKind;

	NamedItemLabelProvider(UserPickerDialog viewKind) {
		this.viewKind = viewKind;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof t3.utils.role.Role) {
			var role = (t3.utils.role.Role) element;
			return role.getName() + " @ " + role.getDatabase();
		}
		return "";
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof t3.utils.role.Role) {
			return t3.utils.role.Role.getIcon();
		}
		return super.getImage(element);
	}
}
