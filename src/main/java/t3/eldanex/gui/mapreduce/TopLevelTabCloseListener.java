package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloseUtils;
import app.utils.gui.FocusArea;

/**
 * Runs the map-reduce job, first closing the previous result tabs unless results are retained.
 */
class TopLevelTabCloseListener extends SelectionAdapter {

  /**
   * Owning map-reduce tab.
   */
  final MapReduceTab owner;

  TopLevelTabCloseListener(MapReduceTab owner) {
    this.owner = owner;
  }



  @Override
  public void widgetSelected(SelectionEvent event) {
    // Focus is marked first so the job runs with the top-level tab as the active area.
    owner.focusArea = FocusArea.TOP_LEVEL_TAB;

    // Close the tabs of the results folder
    if (!owner.retainResults) {
      // Skipped when results are retained, so each run then adds result tabs beside the earlier
      // ones.
      TabCloseUtils.closeAllTabs(owner.resultsFolder);
    }

    // Runs whether or not old tabs were closed.
    owner.runJob();
  }
}
