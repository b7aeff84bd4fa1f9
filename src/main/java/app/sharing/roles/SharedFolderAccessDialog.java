/*
 * Dialog that hosts ManageRoleWizard for a shared folder. Its title is "Manage access for" or
 * "View access for" followed by the folder name, depending on whether the user holds ADMIN.
 */
package app.sharing.roles;

import app.eldanex.gui.AppWindow;
import app.model.AccessRole;
import app.model.SharedItem;
import t3.utils.gui.wizard.SettingsStore;
import t3.utils.gui.wizard.WizardBase;

public class SharedFolderAccessDialog extends SharingWizardDialog {

    private final SharedItem folder;

    public SharedFolderAccessDialog(SharedItem folder) {
        super(AppWindow.getShell(), new ManageRoleWizard(folder), SettingsStore.RIGHT, true, false, false);
        this.folder = folder;
        ((WizardBase) getWizard()).setWindowTitle((isAdmin() ? "Manage access for " : "View access for ") + folder.getName());
        setSize(580, 476);
    }

    private boolean isAdmin() {
        return folder.getPermission() == AccessRole.ADMIN;
    }

    @Override
    public void create() {
        super.create();
        // Buttons exist only after super.create(), so the button with id 15 is enabled here, and
        // only for admins.
        getButton(15).setEnabled(isAdmin());
    }


}
