package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * An event listener for a click to a privilege radio.
 */
class PrivilegeRadioListener extends SelectionAdapter {

  /**
   * The reference to the parent dialog.
   */
  final RoleEditDialog dialog;

  /**
   * The constructor.
   * @param dialog     The current dialog.
   */
  PrivilegeRadioListener(final RoleEditDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    final Button button = (Button) event.widget;

    // Deselection events leave the other radios alone; only a newly selected radio clears the
    // rest, so at most one stays selected.
    if (button.getSelection()) {

      if (!dialog.anyResourceButton.equals(button)) {

        dialog.anyResourceButton.setSelection(false);

      }

      if (!dialog.databaseResourceButton.equals(button)) {

        dialog.databaseResourceButton.setSelection(false);

      }

      if (!dialog.clusterResourceButton.equals(button)) {

        dialog.clusterResourceButton.setSelection(false);

      }

    }

    // The details pane is enabled only while the write radio is selected, and this check runs on
    // every click, selection or not.
    dialog.setEnabledRecursive(dialog.databaseGroup, dialog.databaseResourceButton.getSelection());

  }

}
