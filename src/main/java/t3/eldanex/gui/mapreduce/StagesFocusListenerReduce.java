/*
 * Sets the focus area of the reduce function tab's owner to the stages area whenever a control
 * this listener is attached to gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class StagesFocusListenerReduce extends FocusAdapter {
  
  /**
   * Parent tab instance.
   */
  final ReduceFunctionTab owner;
  
  StagesFocusListenerReduce(ReduceFunctionTab owner) {
    this.owner = owner;
  }
  
  @Override
  public void focusGained(FocusEvent event) {
    owner.owner.focusArea = FocusArea.STAGES;
  }
}
