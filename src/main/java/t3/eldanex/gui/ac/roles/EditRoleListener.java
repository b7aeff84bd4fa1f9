package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens to clicks on the Edit button.
 */
class EditRoleListener extends SelectionAdapter {

  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog   The parent composite.
   */
  EditRoleListener(final RolesPanel dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // Unlike the double-click and menu paths, the Edit button's enabled state is not checked here.
    dialog.editSelected();

  }

}
