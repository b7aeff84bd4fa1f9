package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Listens to double clicks in the list of roles.
 */
class EditDoubleClickListener extends MouseAdapter {

  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog   The parent dialog.
   */
  EditDoubleClickListener(final RolesPanel dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void mouseDoubleClick(final MouseEvent event) {

    // A double click edits only when editing is allowed, matching the Edit button's state.
    if (dialog.editButton.isEnabled()) {

      dialog.editSelected();

    }

  }

}
