/*
 * Edits an existing user: setUser snapshots the role so Cancel can copy it back into the live
 * object, and OK writes the fields into that object before closing.
 */
package t3.eldanex.gui.copyusers;

import org.apache.tika.utils.StringUtils;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.DocumentField2;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.role.Role;

/**
 * Dialog to edit an individual user's properties.
 */
public class UserPropertiesDialog extends PasswordEditor {

    private Role originalRole;

    public UserPropertiesDialog(Shell shell, boolean isNew, RoleUserManager service) {
        super(shell, isNew, service);
    }

    @Override
    public void setUser(Role role) {
        super.setUser(role);
        originalRole = role.copy();
    }

    @Override
    protected void okPressed() {
        user.setName(nameField.getText());

        // A blank password field keeps the current password.
        if (!StringUtils.isBlank(passwordField.getText()))
            user.setPassword(passwordField.getText());

        DocumentField2 documentField2 = parseCustomData(false);
        // A null result keeps the dialog open with the name and any password already written;
        // Cancel restores them from the snapshot.
        if (documentField2 == null) return;
        user.setDocument(documentField2);
        setReturnCode(OK);
        close();
    }

    @Override
    protected void cancelPressed() {
        user.copyFrom(originalRole);
        super.cancelPressed();
    }
}
