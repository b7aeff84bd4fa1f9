/*
 * Opens a user properties dialog for one user, reaching the shell, copy service, connection and
 * target name through the AssignRoleListener's conflict dialog.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenUserPropertiesListener extends SelectionAdapter {
  final EditState user;
  final AssignRoleListener parentDialog;
  
  OpenUserPropertiesListener(final AssignRoleListener parentDialog, final EditState user) {
    this.parentDialog = parentDialog;
    this.user = user;
  }
    
  public void widgetSelected(final SelectionEvent e) {
    // A new dialog is built on each selection, so no state carries over between openings.
    final UserPropertiesDialog dlg = new UserPropertiesDialog(parentDialog.dialog.getShell(), false, parentDialog.dialog.copyService);
    dlg.setUser(user.getUser());
    dlg.setConnectionAndDatabase(parentDialog.dialog.connection, parentDialog.dialog.targetName);
    dlg.open();
  }

}
