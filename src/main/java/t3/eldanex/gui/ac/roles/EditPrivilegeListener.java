package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens to clicks on the Edit Privilege menu item.
 */
class EditPrivilegeListener extends SelectionAdapter {

  final PrivilegeMenuListener parent;

  /**
   * The constructor.
   * @param parent   The parent listener.
   */
  EditPrivilegeListener(final PrivilegeMenuListener parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // The menu accelerator can fire while editing is not allowed, so the button's state gates the
    // action.
    if (parent.dialog.editButton.isEnabled()) {

      parent.dialog.editSelected();

    }

  }

}
