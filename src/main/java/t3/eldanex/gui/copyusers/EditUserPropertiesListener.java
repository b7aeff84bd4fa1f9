/*
 * Each selection opens a fresh user properties dialog for this EditState's user, built from the
 * conflict dialog's shell, copy service, connection and target name.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUserPropertiesListener extends SelectionAdapter {
  final EditState user;
  final CopyConflictDialog dialog;
  
  EditUserPropertiesListener(final CopyConflictDialog dialog, final EditState user) {
    this.dialog = dialog;
    this.user = user;
  }
    
  public void widgetSelected(final SelectionEvent e) {
      final UserPropertiesDialog dlg = new UserPropertiesDialog(dialog.getShell(), false, dialog.copyService);
      dlg.setUser(user.getUser());
      dlg.setConnectionAndDatabase(dialog.connection, dialog.targetName);
      dlg.open();

    }

}
