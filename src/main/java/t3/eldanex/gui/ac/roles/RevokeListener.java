package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens to clicks on the Revoke button.
 */
class RevokeListener extends SelectionAdapter {

  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog   The parent composite.
   */
  RevokeListener(final RolesPanel dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // Unlike the menu path, this calls revokeRole without checking the button state.
    dialog.revokeRole();

  }

}
