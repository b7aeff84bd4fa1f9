package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.role.RoleEntry;

/**
 * To get the label for individual table
 *
 */
class DescriptionLabelProvider extends ColumnLabelProvider {

  /**
   * The parent dialog.
   */
  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog         The parent dialog.
   */
  DescriptionLabelProvider(final RolesPanel dialog) {

    super();

    this.dialog = dialog;

  }

  /**
   * Get the database as specified in the description column to create a more compact table.
   * @param element            The element (row).
   */
  @Override
  public String getText(final Object element) {

    if ((null != element) && (element instanceof RoleEntry)) {

      // The column shows only the database, keeping the table compact.
      return ((RoleEntry) element).getDatabase();

    }

    return "";

  }

}
