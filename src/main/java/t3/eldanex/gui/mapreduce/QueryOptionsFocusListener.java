/*
 * Sets the focus area of the query options' owner to the stages area whenever a control this
 * listener is attached to gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class QueryOptionsFocusListener extends FocusAdapter {
  
  /**
   * Owning query options.
   */
  final QueryOptions owner;  
  
  QueryOptionsFocusListener(QueryOptions owner) {
    this.owner = owner;
  }
  
  @Override
  public void focusGained(FocusEvent event) {
    owner.owner.focusArea = FocusArea.STAGES;
  }
}
