/*
 * Handles a flip of the profiler switch. After the feature check it asks the user to confirm, then
 * runs the profile command on the active connection and refreshes the view's banner and switch
 * state. Setting e.doit to false on cancel or failure vetoes the event. The view's flags shape the
 * warning text, and a permission failure lowers them to read-only.
 */
package t3.eldanex.gui.profiler;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;
import t3.eldanex.gui.profiler.flags.ProfilerFlags;
import t3.eldanex.gui.profiler.flags.QueryProfilerHelper;
import t3.eldanex.gui.profiler.model.ProfilerException;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.utils.gui.dialogs.MessageDialogs;

class ProfilerToggleListener extends SelectionAdapter {
  final ProfilerView panel;

  ProfilerToggleListener(ProfilerView panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (!AppInfo.checkFeature(panel.getShell(), AppFeature.QUERY_PROFILER)) {
      e.doit = false;
      return;
    }
  
    // The switch already reflects the requested new state
    boolean enabling = panel.profilerToggle.isRightAligned();
  
    String replicaSetMessage = "";
    String writeProfilingWarningMessage = "";
  
    // Only with the WRITE or ALL flag does the disabling text add the note that collected data
    // stays viewable.
    if (ProfilerFlags.isWrite(panel.flags) || ProfilerFlags.isAll(panel.flags)) {
      writeProfilingWarningMessage = "\n\nYou can continue to view the data that has already been collected.";
    }
  
    // The replica-set note depends on the original connection, while the command below runs on the
    // active one.
    if (panel.connectionHolder.getConnection().isReplicaSet()) {
      replicaSetMessage = "\n\nYou are enabling the MongoDB Database Profiler for only one member of the replica set. For more accurate results, enable the profiler for all the members of the replica set. Use the connection drop-down list to switch on the profiler for the other servers.";
    }
  
    String confirmationMessage = enabling
    ? "You are enabling the MongoDB Database Profiler to collect data about find and aggregation queries that take longer than 100 milliseconds to run. \n\nProfiling impacts database performance and disk use. " + replicaSetMessage
    : "You are disabling the MongoDB Database Profiler so that it stops collecting data about slow queries." + writeProfilingWarningMessage;
  
    boolean confirmed = MessageDialogs.confirmOkCancel(panel.getShell(), enabling
      ? "Enabling database profiler"
      : "Disabling database profiler", confirmationMessage);
  
    if (!confirmed) {
      e.doit = false;
      return;
    } 
  
    // setControlsEnabled(false) starts the busy state here; every exit after this point calls
    // setControlsEnabled(true) to end it.
    panel.setControlsEnabled(false);
    Document query = QueryProfilerHelper.getSlowQueryFilter();
  
    try {
      // The requested state is read from the switch again and sent as the profile status; the
      // returned status becomes the view's filter.
      panel.filter = panel.service.setProfiling(panel.connectionHolder.getActiveConnection(), panel.database, query, panel.profilerToggle.isRightAligned());
    } catch(Exception ex) {
      if (ex instanceof ProfilerException && ((ProfilerException) ex).getReason().equals(ProfilerMessage.NO_PERMISSION)) {
        // A permission failure downgrades the view to READ_FLAG, so the banner and switch
        // refreshed below show read-only access.
        panel.flags = ProfilerFlags.READ_FLAG;
      }
      
      if (!SwtUtils.isWidgetDisposedOrNull(panel.getShell())) {
        MessageDialogs.showError(panel.getShell(), String.format("Failed to %s database profiler", enabling
          ? "enable"
          : "disable"), ex);
      }
      
      e.doit = false;
      panel.logToggle(enabling, ex.getMessage());
      panel.setControlsEnabled(true);
      panel.updateInfoBanner();
      panel.updateToggleState();
      return;
    }
  
    // With no status back, the event is vetoed and the controls are re-enabled, but the banner and
    // switch are not refreshed.
    if (null == panel.filter) {
      e.doit = false;
      panel.logToggle(enabling, "Unable to get the profiler status.");
      panel.setControlsEnabled(true);
      return;
    }
  
    // The UI refresh is queued on the display thread rather than run inline.
    SwtUtils.asyncExecOnDisplay(() -> {
      panel.setControlsEnabled(true);
      panel.updateInfoBanner();
      panel.updateToggleState();
    });
  
    // Success telemetry is logged only after a non-null status; failures go through logToggle
    // instead.
    if (enabling) {
      TelemetryLogger.INSTANCE.logQueryProfilerOnSuccess();
    } else {
      TelemetryLogger.INSTANCE.logQueryProfilerOffSuccess();
    }
  }
}
