package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * GUI listener when user wants to open a user for editing.
 */
class OpenUserListener extends SelectionAdapter {

  /**
   * A reference to the parent listener.
   */
  final UserMenuListener parent;

  /**
   * Constructor.
   * @param parent   A reference to the parent listener.
   */
  OpenUserListener(final UserMenuListener parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {

    // Open in the user menu uses the same add-or-open path as the Add button.
    parent.dialog.addOrOpen();

  }

}
