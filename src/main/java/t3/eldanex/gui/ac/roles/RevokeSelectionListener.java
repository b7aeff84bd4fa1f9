package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The GUI listener when the user clicks the revoke menu.
 */
class RevokeSelectionListener extends SelectionAdapter {

  /**
   * A reference to the parent object.
   */
  final RevokeMenuListener parent;

  /**
   * Constructor.
   * @param parent   A reference to the parent object.
   */
  RevokeSelectionListener(final RevokeMenuListener parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // The menu item can also fire through its accelerator, so the button's enabled state is
    // checked again before revoking.
    if (parent.dialog.revokeButton.isEnabled()) {

      parent.dialog.revokeRole();

    }

  }

}
