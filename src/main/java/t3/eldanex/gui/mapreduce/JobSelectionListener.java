/*
 * Keeps the options tab's chosen output action in step with its combo: each selection looks up the
 * action, updates enabled controls, then saves state.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.mapreduce.MapReduceOutAction;

/**
 * Applies the output action chosen in the combo.
 */
class JobSelectionListener extends SelectionAdapter {

  /**
   * Owning options tab.
   */
  final OptionsTab owner;  
  
  JobSelectionListener(OptionsTab owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent event) {
    
    // The combo's selection index picks the entry, so outputActions must list the actions in the
    // combo's item order.
    owner.outputAction = (MapReduceOutAction) owner.outputActions.get(owner.outputActionCombo.getSelectionIndex());
    owner.updateEnabledState();
    
    owner.saveOwnState();
  }
}
