/*
 * Runs the new-shared-folder wizard in a 580 by 476 dialog and shows a success notice naming the
 * folder when it ends with OK. createFolder is the gated entry point that checks the team-sharing
 * feature and email verification first; calling open directly skips those checks.
 */
package app.sharing.roles;

import org.eclipse.swt.widgets.Shell;

import t3.common.importdialog.EmailVerificationDialog;
import app.eldanex.gui.AppWindow;
import app.notification.SharingApi;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.wizard.SettingsStore;

public class CreateSharedFolderDialog extends SharingWizardDialog {

    public CreateSharedFolderDialog() {
        // Opens with a fresh NewSharedFolderWizard, which getFolderName later reads back through
        // the wizard.
        super(AppWindow.getShell(), new NewSharedFolderWizard(), SettingsStore.LEFT, true, false, false);
        
        setSize(580, 476);
    }

    private String getFolderName() {
        return ((NewSharedFolderWizard) getWizard()).getFolderPage().getFolderName();
    }

    /**
     * Returns CANCEL without showing the wizard when either check fails; when showIfUnverified
     * returns false and the user is also not signed in, a notice explains that team sharing needs
     * an account-based license.
     */
    public int createFolder(String sourceGroupKey) {
        Shell parent = AppWindow.getShell();
        if (!AppInfo.checkFeature(parent, AppFeature.TEAM_SHARING)) {
            return CANCEL;
        }

        if (!EmailVerificationDialog.showIfUnverified(
                parent, "Create shared folder", "create a shared folder", sourceGroupKey)) {
            if (!SharingApi.isAuthenticated()) {
                MessageDialogs.showInformation(
                        parent, 
                        "Team Sharing not available", 
                        "Team Sharing is currently only available to users of account-based licenses. " +
                        "Please sign in to a Acme Account which has a license associated with it.",
                        false);
            }
            return CANCEL;
        }

        return open();
    }

    @Override
    public int open() {
        int result = super.open();

        // The folder name is read back from the wizard's folder page after the dialog has closed,
        // and only on OK.
        if (result == OK) {
            // open toast/success dialog here
        	NoticeManager.instance.showNotice(AppWindow.getShell(), NoticeType.SUCCESS, "You have successfully created the shared folder " + getFolderName() + ".");
        }

        return result;
    }
}
