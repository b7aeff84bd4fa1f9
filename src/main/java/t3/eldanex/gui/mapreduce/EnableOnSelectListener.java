/*
 * Marks the options tab's owner as modified whenever a widget this adapter is attached to is
 * selected.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableOnSelectListener extends SelectionAdapter {
  
  /**
   * Owning options tab.
   */
  final OptionsTab owner;  
  
  EnableOnSelectListener(OptionsTab owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.owner.setModified(true);
  }
}
