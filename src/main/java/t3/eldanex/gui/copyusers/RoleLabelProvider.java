/*
 * Labels RoleEntry elements in RolesTab with their name and image. Null or other elements read
 * "<unknown>" and get the default image, unlike NamedLabelProvider, which leaves them blank.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.RoleEntry;

class RoleLabelProvider extends ColumnLabelProvider {
	final RolesTab view;
	
	RoleLabelProvider(RolesTab view) {
		this.view = view;
	}
	
	@Override public String getText(Object element) {
		if (null != element && element instanceof RoleEntry) {
			RoleEntry access = (RoleEntry)element;
			return access.getName();
		} else {
			return "<unknown>";
		}
	}
	@Override public Image getImage(Object element) {
		if (null != element && element instanceof RoleEntry) {
			RoleEntry access = (RoleEntry)element;
			return access.getImage();
		} else {
			return super.getImage(element);
		}
	}
}
