/*
 * Labels viewer cells for RoleEntry elements with the role's name and image.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.RoleEntry;

class UserLabelProvider extends ColumnLabelProvider {
  final UserListModel userListModel;

  UserLabelProvider(final UserListModel userListModel) {
    this.userListModel = userListModel;
  }
  
  public String getText(final Object element) {
    if (element instanceof RoleEntry)
      return ((RoleEntry)element).getName();
    // Any element that is not a RoleEntry, including null, gets an empty label.
    return "";
  }
  
  public Image getImage(final Object element) {
    if (element instanceof RoleEntry)
      return ((RoleEntry)element).getImage();
    else return super.getImage(element);
  }
}
