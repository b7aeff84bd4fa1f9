/*
 * Turns UpdateEvents from the update manager into user interface. That means a notice for an
 * available update, message dialogs for an up-to-date result or a finished download, failure
 * dialogs, and a banner when a download is already running. Notifications from other observables,
 * or with arguments that are not UpdateEvents, are ignored. Every handler runs on the SWT display
 * thread.
 */
package app.utils.online.updates;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.banner.NotificationFactory;
import app.utils.AppInfo;
import app.utils.Marker;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeConfig;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.renewal.UpdateDialogBase;

public class UpdateObserver implements Observer, Marker {

  private final AppWindow appWindow;

  public UpdateObserver(AppWindow appWindow) {
    this.appWindow = appWindow;
  }

  @Override
  public void update(Observable observable, Object object) {
    if (object instanceof UpdateEvent && observable instanceof UpdateManager) {
      UpdateEvent event = (UpdateEvent) object;
      UpdateManager manager = (UpdateManager) observable;

      // syncExec runs the handler on the display thread and blocks the notifying thread, which may
      // be a download callback, until the handler returns.
      AppWindow.getShell().getDisplay().syncExec(() -> {
        switch (event) {
          case UPDATE_DOWNLOADED:
            handleUpdateDownloaded(manager);
            break;

          case ALREADY_UP_TO_DATE:
            handleAlreadyUpToDate();
            break;

          case FAILED_TO_REACH_UPDATE_SERVER:
          case UPDATE_FAILED:
          case LICENSE_EXPIRED:
            handleFailure(manager, event);
            break;

          case UPDATE_SCHEDULED_NON_COMM:
          case UPDATE_READY_NON_COMM:
          case UPDATE_SCHEDULED_COMM:
          case UPDATE_READY_COMM:
            handleUpdate(manager, event);
            break;

          case ALREADY_DOWNLOADING_UPDATE:
            handleAlreadyDownloadingUpdate();

          default:
            break;
        }
      });
    }
  }

  private void handleUpdate(UpdateManager manager, UpdateEvent event) {
    String availableVersion = manager.getAvailableVersion();

    // An empty or malformed version, such as the empty string returned when no entry is stored,
    // shows nothing.
    if(UpdateDialogFactory.isInvalidVersion(availableVersion)){
      return;
    }

    String title = UpdateDialogFactory.getUpdateTitle(availableVersion);
    String description = UpdateDialogFactory.getUpdateDescription(availableVersion);

    if(title == null || description == null){
      return;
    }

    // The dialog, and with it the changelog download, is created only when the notice action runs.
    NoticeConfig notice = new NoticeConfig(NoticeType.APP_UPDATE, title, description, "Review and update", () ->
      openUpdateDialog(UpdateDialogFactory.createUpdateDialog(manager, event, appWindow.getTabs())));
    notice.setClosable(true);

    // Each notice gets a fresh random id, and the manager's skipThisVersion is handed to the
    // notice manager along with it.
    NoticeManager.instance.showWithAction(notice, UUID.randomUUID(), manager::skipThisVersion);
  }

  private void handleFailure(UpdateManager manager, UpdateEvent event) {
    Dialog dialog = UpdateDialogFactory.createFailureDialog(manager, event, AppWindow.getShell());
    openDialog(dialog);
  }

  private void handleUpdateDownloaded(UpdateManager manager) {
    boolean runUpdate = MessageDialogs.confirmYesNo(
        AppWindow.getShell(),
        "Update ready",
        "The update has been successfully downloaded.\n\nWould you like to install it now? This will cause "
            + AppInfo.getEditionName() + " to restart.\n\n"
            + "(If you select \"No\", the update will automatically be installed when you next start "
            + AppInfo.getEditionName()
            + ".)");

    // Yes installs now and closes the main window; No sets the flag that makes the next automatic
    // check download and install with the STARTUP trigger.
    if (runUpdate) {
      manager.update();
    } else {
      manager.scheduleUpdate();
    }
  }

  private void handleAlreadyUpToDate() {
    MessageDialogs.showInformation(AppWindow.getShell(),
                             "Already up to date", AppInfo.getEditionName() + " is already up to date.");
  }

  private void handleAlreadyDownloadingUpdate() {
    appWindow.getTabs().show(NotificationFactory.updateAlreadyDownloading());
  }

  private void openUpdateDialog(UpdateDialogBase dialog) {
    // The factory returns null for events it does not map, and in that case nothing opens.
    if (dialog != null) {
      dialog.open();
    }
  }

  private void openDialog(Dialog dialog) {
    // Failure dialogs get the same null guard, since createFailureDialog returns null for other
    // events.
    if (dialog != null) {
      dialog.open();
    }
  }
}
