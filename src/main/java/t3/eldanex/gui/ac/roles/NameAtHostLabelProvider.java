package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.Role;

/**
 * To get the label and the image for individual table
 *
 */
class NameAtHostLabelProvider extends ColumnLabelProvider {

  /**
   * The parent dialog.
   */
  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog         The parent dialog.
   */
  NameAtHostLabelProvider(final RolesPanel dialog) {

    super();

    this.dialog = dialog;

  }

  /**
   * Return the role's name and database.
   * @param element            The element (row).
   */
  @Override
  public String getText(final Object element) {

    // Rows that are not Role instances, including null, get an empty label.
    if ((null != element) && (element instanceof Role)) {

      // The label joins name and database, so a role "reader" in database "sales" shows as "reader
      // @ sales".
      return ((Role) element).getName() + " @ " + ((Role) element).getDatabase();

    }

    return "";

  }

  /**
   *  Return the image for the element.
   * @param element    The element.
   */
  @Override
  public Image getImage(final Object element) {

    // instanceof is already false for null, so null rows reach the default image.
    if (element instanceof Role) {

      return Role.getIcon();

    }

    return super.getImage(element);

  }

}
