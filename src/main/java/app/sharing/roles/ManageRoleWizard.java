/*
 * Wizard behind the shared-folder access dialog. It shows one ResourceSharePage for the folder. On
 * finish it pushes the edited access entries through SharePanel.applyPermissions and logs the
 * outcome and any error cause types to telemetry. Only folders where the user holds the ADMIN role
 * take that path.
 */
package app.sharing.roles;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;

import eldanex.mongodb.app.AppLauncher;
import app.model.AccessRole;
import app.model.SharedItem;
import t3.i.c.b.sharing.SharePanel;
import t3.utils.gui.wizard.WizardBase;
import t3.utils.telemetry.TelemetryLogger;

public class ManageRoleWizard extends WizardBase {
    private SharePanel sharingPage;
    private final SharedItem folder;

    public ManageRoleWizard(SharedItem folder) {
        this.folder = folder;
        TelemetryLogger.INSTANCE.logManageUserRoleForSharedFolderOpened();
    }

    @Override
    public void addPages() {
        // Cancelling Return traversal keeps the Enter key from triggering the dialog's default
        // button while entries are being edited.
        getShell().addListener(SWT.Traverse, (e) -> {
            if (e.detail == SWT.TRAVERSE_RETURN) {
                e.doit = false;
            }
        });
        sharingPage = new ResourceSharePage(this, folder);
        addPage(sharingPage);
    }

    @Override
    public boolean performFinish() {
        if (folder.getPermission() == AccessRole.ADMIN) {
            IWizardPage currentPage = getContainer().getCurrentPage();
            if (currentPage instanceof SharePanel) {
                SharePanel shareSharePanel = (SharePanel) currentPage;
                shareSharePanel.setEnabled(false);
                // The panel is disabled while the change runs, and the lambda hands its result out
                // through an AtomicBoolean. The panel is then enabled again, and the wizard closes
                // only if the change succeeded.
                AtomicBoolean status = new AtomicBoolean();
                BusyIndicator.showWhile(getShell().getDisplay(), () -> AppLauncher.runWithUiPumping(() -> status.set(applyRoleChange())));
                shareSharePanel.setEnabled(true);
                return status.get();
            }
        }
        // Non-admins, or any current page that is not a SharePanel, get the base class behaviour.
        return super.performFinish();
    }

    private boolean applyRoleChange() {
        List<String> errorTypes = new ArrayList<>();
        // Records the class name of each exception's cause; exceptions without a cause add nothing
        // to the telemetry list.
        Consumer<Exception> handleException = e -> {
            if (e.getCause() != null) {
                errorTypes.add(e.getCause().getClass().getName());
            }
        };

        boolean success = SharePanel.applyPermissions(folder, sharingPage.getAccessEntries(), handleException, getShell());
        TelemetryLogger.INSTANCE.logUserRoleChangedForSharedFolder(success, errorTypes);
        return success;
    }
}
