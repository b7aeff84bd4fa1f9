/*
 * Opens a UserPropertiesDialog for an existing user held in EditState, using the parent dialog's
 * shell, copy service, connection and target name.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditDialogOpener extends SelectionAdapter {
    final AssignRoleListener parentDialog;
    final EditState settings;

    EditDialogOpener(AssignRoleListener parentDialog, EditState settings) {
        this.parentDialog = parentDialog;
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        UserPropertiesDialog dialog = new UserPropertiesDialog(parentDialog.dialog.getShell(), false, parentDialog.dialog.copyService);
        // setUser must run before open, because the dialog keeps a copy of the role there so that
        // Cancel can undo edits.
        dialog.setUser(settings.getUser());
        dialog.setConnectionAndDatabase(parentDialog.dialog.connection, parentDialog.dialog.targetName);
        dialog.open();
    }
}
