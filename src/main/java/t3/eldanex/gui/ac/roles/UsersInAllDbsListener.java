/*
 * Switches the roles panel to list the users from every database who hold the role, and retitles
 * the label above that list to match.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

/**
 * The listener for user navigating to see all users in all databases.
 */
class UsersInAllDbsListener extends SelectionAdapter {

  final Label label;

  final RolesPanel dialog;

  UsersInAllDbsListener(final RolesPanel dialog, final Label label) {
    super();
    this.dialog = dialog;
    this.label = label;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    label.setText("Users in all DBs who have been granted this role:");
    // Passing true selects the all-databases listing.
    dialog.setUsersInAllDbs(true);

  }

}
