/*
 * Calls revertExport on the target dialog each time the widget it listens to is selected, without
 * using the event.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CallbackSelectionAdapter extends SelectionAdapter {

  final UnitEditorDialog target;

  CallbackSelectionAdapter(UnitEditorDialog target) {
    this.target = target;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    target.revertExport();
  }
}
