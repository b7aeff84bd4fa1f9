package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens to clicks on the Add Role button.
 */
class AddRoleListener extends SelectionAdapter {

  final RolesPanel dialog;

  /**
   * The constructor.
   * @param dialog   The parent composite.
   */
  AddRoleListener(final RolesPanel dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // The Add button shares the add-or-open behaviour with the user menu's Open item.
    dialog.addOrOpen();

  }

}
