package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.role.RoleEntry;

/**
 * To get the label and the image for individual table
 *
 */
class RoleLabelProvider extends ColumnLabelProvider {

  /**
   * The parent dialog.
   */
  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog         The parent dialog.
   */
  RoleLabelProvider(final RolesPanel dialog) {

    super();

    this.dialog = dialog;

  }

  /**
   * Return the name for a role.
   * @param element            The element (row).
   */
  @Override
  public String getText(final Object element) {

    // Rows that are not RoleEntry instances, including null, get an empty label, so the column
    // never shows a class name or throws on a mixed input.
    if ((null != element) && (element instanceof RoleEntry)) {

      return ((RoleEntry) element).getName();

    }

    return "";

  }

  /**
   *  Return the image for the element.
   * @param element    The element.
   */
  @Override
  public Image getImage(final Object element) {

    // Only RoleEntry rows supply their own image; anything else falls back to the default provider
    // image.
    if ((null != element) && (element instanceof RoleEntry)) {

      return ((RoleEntry) element).getImage();

    }

    return super.getImage(element);

  }

}
