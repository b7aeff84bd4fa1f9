package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * Reloads the groups when another collection or timeframe is chosen, but only while the profiler
 * feature is enabled.
 */
class CollectionSelectionListener extends SelectionAdapter {
  final ProfilerFilterPanel panel;

  CollectionSelectionListener(ProfilerFilterPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (!AppInfo.checkFeature(panel.panel.getShell(), AppFeature.QUERY_PROFILER)) {
      return;  
    }
    panel.panel.setControlsEnabled(false);
    panel.panel.setSelectedField(null);
    panel.panel.runGroupByQuery();
  }
}
