package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes the actions selected in the assigned table back when the remove button is clicked.
 */
class DialogCloseListener extends SelectionAdapter {

  /**
   * The reference to the owner dialog.
   */
  final RoleEditDialog dialog;

  /**
   * The constructor.
   * @param dialog     The role add/edit dialog.
   */
  DialogCloseListener(final RoleEditDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // Closing is left to the dialog, so any cleanup it does runs for this path too.
    dialog.assignSelected();

  }

}
