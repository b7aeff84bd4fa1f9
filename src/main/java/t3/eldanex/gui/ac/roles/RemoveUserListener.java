package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * GUI listener when user wants to remove user.
 */
class RemoveUserListener extends SelectionAdapter {

  /**
   * A reference to the parent listener.
   */
  final UserMenuListener parent;

  /**
   * Constructor.
   * @param parent   A reference to the parent listener.
   */
  RemoveUserListener(final UserMenuListener parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // Shares the removal path used by the Revoke Role button.
    parent.dialog.removeSelected();

  }

}
