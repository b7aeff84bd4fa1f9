package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Grants the actions selected in the available table when the add button is clicked.
 */
class ShowDetailsListener extends SelectionAdapter {

  /**
   * The reference to the parent dialog.
   */
  final RoleEditDialog dialog;

  /**
   * The constructor.
   * @param dialog   The reference to the parent dialog.
   */
  ShowDetailsListener(final RoleEditDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // Delegates to the dialog, which decides what the details view shows.
    dialog.unassignSelected();

  }

}
