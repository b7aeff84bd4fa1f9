/*
 * When an entry in the database combo is picked, loads that database's collections through the
 * dialog.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectItemListener extends SelectionAdapter {

  final RoleEditDialog dialog;

  /**
   * The constructor.
   * @param dialog The dialog.
   */
  SelectItemListener(final RoleEditDialog dialog) {

    this.dialog = dialog;

  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    final int selected = dialog.databaseCombo.getSelectionIndex();

    // getSelectionIndex returns -1 when no entry is selected, and in that case nothing is loaded.
    if (selected >= 0) {

      final String selection = dialog.databaseCombo.getItem(selected);
      dialog.loadCollections(selection);

    }

  }

}
