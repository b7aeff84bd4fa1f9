package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.MoveToParentMenuListener;

/**
 * Marks the stages area as focused when a control of the options tab gains focus.
 */
class OptionsTabFocusListener extends FocusAdapter {

  /**
   * Owning options tab.
   */
  final OptionsTab2 owner;
  
  OptionsTabFocusListener(OptionsTab2 owner) {
    this.owner = owner;
  }
  
  @Override
  public void focusGained(FocusEvent event) {
    owner.owner.focusArea = MoveToParentMenuListener.STAGES;
  }
}
