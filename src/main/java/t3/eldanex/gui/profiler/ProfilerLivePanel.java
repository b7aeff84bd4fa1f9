/*
 * Documents panel for live profiler results. It forwards each row pick to the view's
 * selectDocument and re-enables the view's controls when a load finishes or reports an error.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import app.utils.CursorResult;
import app.utils.document.DocumentField2;

class ProfilerLivePanel extends DocumentsPanel {
  final ProfilerView panel;

  ProfilerLivePanel(ProfilerView panel, Composite parentContainer, Connection3 connection, ProfilerColumnConfig columnConfig) {
    super(parentContainer, connection, columnConfig);
    this.panel = panel;
  }

  @Override
  public boolean isSelectable(DocumentField2 doc) {
    panel.selectDocument(doc);
    // A pick is never vetoed here, even while a load runs.
    return true;
  }

  @Override
  public void finishOperation() {
    super.finishOperation();
    panel.setControlsEnabled(true);
  }

  @Override
  public void reportError(final String responseStatus, final Throwable ex) {
    super.reportError(responseStatus, ex);
    panel.setControlsEnabled(true);
  }

  /**
   * Unlike the filter panel, a failure here shows no dialog and leaves the controls disabled
   * (setControlsEnabled(false)).
   */
  @Override
  public void onResultsError(CursorResult result, Throwable throwable) {
    // When the profiler feature check fails, the error is ignored without touching controls or
    // selection.
    if (!AppInfo.checkFeature(panel.getShell(), AppFeature.QUERY_PROFILER)) {
      return;
    }

    panel.setControlsEnabled(false);
    panel.setSelectedField(null);
  }
}
