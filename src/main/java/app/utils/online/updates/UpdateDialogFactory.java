/*
 * Maps update events from the update manager to the dialogs shown to the user, and builds the
 * notice title and description for an available version. Update dialogs receive the manager and
 * its changelog, while failure dialogs receive a parent shell. Both factory methods return null
 * for events they do not handle, so callers must null-check the result.
 */
package app.utils.online.updates;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.banner.NotificationSink;
import app.utils.AppInfo;
import t3.utils.gui.renewal.DownloadOfferDialog;
import t3.utils.gui.renewal.LicenseRenewalDialog;
import t3.utils.gui.renewal.RemindableDownloadDialog;
import t3.utils.gui.renewal.UpdateAvailableDialog;
import t3.utils.gui.renewal.UpdateDialogBase;
import t3.utils.gui.renewal.UpdateFailedDialog;
import t3.utils.gui.renewal.UpdateRequiredDialog;
import t3.utils.gui.renewal.UpdateServerFailedDialog;

public class UpdateDialogFactory {

  /**
   * Fetches the changelog before the switch, so it is downloaded even for events that end in a
   * null result. Only the two READY and two SCHEDULED events produce a dialog, and only the READY
   * ones also get the notification sink.
   */
  public static UpdateDialogBase createUpdateDialog(UpdateManager manager, UpdateEvent event, NotificationSink notificationSink) {
    UpdateDialogBase dialog;

    String changelog = manager.downloadChangelog();

    switch (event) {
      case UPDATE_READY_COMM:
        dialog = new DownloadOfferDialog(manager, changelog, notificationSink);
        break;

      case UPDATE_READY_NON_COMM:
        dialog = new RemindableDownloadDialog(manager, changelog, notificationSink);
        break;

      case UPDATE_SCHEDULED_COMM:
        dialog = new UpdateAvailableDialog(manager, changelog);
        break;

      case UPDATE_SCHEDULED_NON_COMM:
        dialog = new UpdateRequiredDialog(manager, changelog);
        break;

      default:
        dialog = null;
        break;
    }

    return dialog;
  }

  public static Dialog createFailureDialog(UpdateManager manager, UpdateEvent event, Shell shell) {
    Dialog dialog;

    switch (event) {
      case UPDATE_FAILED:
        dialog = new UpdateFailedDialog(shell);
        break;

      case FAILED_TO_REACH_UPDATE_SERVER:
        dialog = new UpdateServerFailedDialog(shell);
        break;

      // This is the only failure case that needs the manager, which supplies the version shown in
      // the renewal dialog.
      case LICENSE_EXPIRED:
        dialog = new LicenseRenewalDialog(shell, manager.getAvailableVersion());
        break;

      default:
        dialog = null;
        break;
    }

    return dialog;
  }

  // Update strings
  public static String BUG_FIX_DESCRIPTION = "Click Review and update to view the details of important bug or security fixes.";
  public static String FEATURE_DESCRIPTION = "Click Review and update to view the details of new features, improvements, and security fixes.";

  public static String getUpdateTitle(String version) {

    if(isInvalidVersion(version)) {
      return null;
    }

    return AppInfo.getEditionName()  + " " + version + " is available";
  }

  public static String getUpdateDescription(String version){
    if(isInvalidVersion(version)){
      return null;
    }

    // The pattern check above guarantees three numeric parts, and a zero patch number marks a
    // feature release: "4.2.0" gives FEATURE_DESCRIPTION and "4.2.3" gives BUG_FIX_DESCRIPTION.
    return (version.split("\\.")[2].equals("0"))
            ?FEATURE_DESCRIPTION
            :BUG_FIX_DESCRIPTION;
  }

  /**
   * Accepts exactly three dot-separated digit groups, so "1.2.3" passes, while "1.2",
   * "1.2.3-beta", an empty string and null are all invalid.
   */
  public static boolean isInvalidVersion(String version){
    return version == null || version.isEmpty() || !version.matches("\\d+\\.\\d+\\.\\d+");
  }
}
