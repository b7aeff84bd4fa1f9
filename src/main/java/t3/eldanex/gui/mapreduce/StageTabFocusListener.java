package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

/**
 * Marks the stages area as focused when a control of the tab gains focus.
 */
class StageTabFocusListener extends FocusAdapter {

  /**
   * Parent tab instance.
   */
  final MapReduceStageTab owner;
  
  /**
   * owner.owner is the MapReduceTab, which holds the focus area this listener sets.
   */
  StageTabFocusListener(MapReduceStageTab owner) {
    this.owner = owner;
  }
  
  @Override
  public void focusGained(FocusEvent event) {
    // Any focused control in a stage tab makes the stages area the owner's focus area.
    owner.owner.focusArea = FocusArea.STAGES;
  }
}
