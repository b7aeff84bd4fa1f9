/*
 * Each selection of the widget it listens to makes the target dialog apply its defaults state
 * through applyDefaultsState, ignoring the event's details.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionAdapter extends SelectionAdapter {

  final NewMappingDialog reloadTarget;

  ReloadSelectionAdapter(NewMappingDialog target) {
    reloadTarget = target;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    reloadTarget.applyDefaultsState();
  }
}
