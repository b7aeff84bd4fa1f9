package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;
import t3.utils.tabs.TabFileActions;

/**
 * Handles the "Save" action of the top-level tab.
 */
class TopLevelTabListener extends SelectionAdapter {
  /**
   * Owning map-reduce tab.
   */
  final MapReduceTab owner;  

  TopLevelTabListener(MapReduceTab owner) {
    this.owner = owner;
  }
    
  @Override
  public void widgetSelected(SelectionEvent event) {
    // Focus is recorded before the save dialog opens, so the owner knows which area the action
    // came from.
    owner.focusArea = FocusArea.TOP_LEVEL_TAB;
    TabFileActions.save(owner);
  }
}
