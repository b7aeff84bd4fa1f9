package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens to selections that clear the role.
 */
class ClearRoleListener extends SelectionAdapter {

  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog   The parent composite.
   */
  ClearRoleListener(final RolesPanel dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // Runs without any guard on the current selection.
    dialog.clearRole();

  }

}
