/*
 * A two-page wizard that creates a shared folder. The first page collects the folder name and
 * access entries, and the second collects the resources. Finishing on the resources page runs
 * createFolder under a busy cursor while UI events are still handled. createFolder checks the
 * resource limit, creates the folder, commits the resources into it, applies permissions, and logs
 * one telemetry outcome for each path.
 */
package app.sharing.roles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;

import eldanex.mongodb.app.AppLauncher;
import app.model.FolderSnapshot;
import app.model.FolderStorage;
import app.notification.SharingApi;
import t3.i.c.b.sharing.NewFolderSharePanel;
import t3.i.c.b.sharing.ResourceSharePage;
import t3.i.c.b.sharing.SharePanel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.WizardBase;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;

public class NewSharedFolderWizard extends WizardBase {

	private static final int MAX_RESOURCES = 100;

	NewFolderSharePanel folderPage;
	ResourceSharePage resourcesPage;

	@Override
	public String getWindowTitle() {
		return "Create new shared folder";
	}

	@Override
	public IWizardPage getStartingPage() {
		return getFolderPage();
	}

	@Override
	public void addPages() {
		// Cancelling TRAVERSE_RETURN stops Enter from triggering the shell's default button, so
		// pressing Enter on a page does not finish the wizard.
		getShell().addListener(SWT.Traverse, event -> {
			if (event.detail == SWT.TRAVERSE_RETURN) {
				event.doit = false;
			}
		});
		folderPage = new RoleWizardNextPage(this);
		addPage(folderPage);
		resourcesPage = new CreateFolderPage(this);
		addPage(resourcesPage);
	}

	@Override
	public boolean canFinish() {
		if (getContainer() == null) {
			return false;
		}
		IWizardPage currentPage = this.getContainer().getCurrentPage();
		if (currentPage == null) {
			return false;
		} else if (currentPage.canFlipToNextPage()) {
			return false;
		} else {
			return super.canFinish();
		}
	}

	@Override
	public String getFinishLabel() {
		return "Create";
	}

	public NewFolderSharePanel getFolderPage() {
		return folderPage;
	}

	@Override
	public boolean performFinish() {
		if (getContainer().getCurrentPage() instanceof ResourceSharePage) {
			// The AtomicBoolean carries the result out of the lambdas, which cannot assign a local
			// variable.
			var result = new AtomicBoolean();
			BusyIndicator.showWhile(getShell().getDisplay(), () ->
					AppLauncher.runWithUiPumping(() ->
							result.set(createFolder())));
			return result.get();
		} else {
			return super.performFinish();
		}
	}

	private boolean createFolder() {
		ArrayList<String> connectionErrors = new ArrayList<>();
		// Records only the class name of an error's cause; an error with no cause leaves nothing
		// in the telemetry list.
		Consumer errorCallback = (Consumer<Exception>) error -> {
			if (error.getCause() != null) {
				connectionErrors.add(error.getCause().getClass().getName());
			}
		};
		var resources = resourcesPage.collectResources();
		// 101 resources stop the wizard before the folder is created; exactly 100 is allowed.
		if (resources.size() > MAX_RESOURCES) {
			SwtUtils.syncExecIfAlive(getShell(),
					() -> MessageDialogs.showError(getShell(), "Folder creation error", String.format(
							"You have selected more than %s resources, which is the maximum number allowed per shared folder. "
									+ "Please select fewer resources and try again, or contact Examplesoft support.",
							MAX_RESOURCES)));
			var emptyResourcesAndSuccessStates = Collections.singletonList("Exceeds Max resource for folder.");
			TelemetryLogger.INSTANCE.logCreateNewSharedFolderFinished(new HashMap<>(), 0, false, emptyResourcesAndSuccessStates);
			return false;
		}
		FolderSnapshot created = SharingApi.createFolder(folderPage.getFolderName(), errorCallback);
		// A null snapshot means the folder could not be created; the causes collected by
		// errorCallback go to telemetry.
		if (created == null) {
			SwtUtils.syncExecIfAlive(getShell(), () ->
					MessageDialogs.showError(getShell(), "Folder Creation Failed",
							"The folder \"" + folderPage.getFolderName() + "\" could not be created."));
			TelemetryLogger.INSTANCE.logCreateNewSharedFolderFinished(new HashMap<>(), 0, false, connectionErrors);
			return false;
		}

		// resources into the new shared folder
		boolean wasFolderCreatedSuccessfully = false;
		boolean wereAccessPermissionsGivenSuccessfully = false;
		int numberOfAccessPermissions = 0;

		// Resources are committed before permissions are applied, so a permission failure still
		// leaves a folder that holds them, and telemetry then reports zero permissions.
		FolderStorage.commitPendingChanges(resources, created.folder);
		wasFolderCreatedSuccessfully = true;

		// folder permissions
		wereAccessPermissionsGivenSuccessfully = SharePanel.applyPermissions(created.folder, folderPage.getAccessEntries(), errorCallback, getShell());
		if (wereAccessPermissionsGivenSuccessfully) {
			numberOfAccessPermissions = folderPage.getAccessCount();
			TelemetryLogger.INSTANCE.logCreateNewSharedFolderFinished(
					resourcesPage.getConnectionCounts(), numberOfAccessPermissions,
					wasFolderCreatedSuccessfully, connectionErrors);
		} else {
			TelemetryLogger.INSTANCE.logCreateNewSharedFolderFinished(
					resourcesPage.getConnectionCounts(), 0,
					wasFolderCreatedSuccessfully, connectionErrors);
		}

		// Returning false keeps the wizard open, even though the folder and its resources already
		// exist.
		return wereAccessPermissionsGivenSuccessfully;
	}

}
