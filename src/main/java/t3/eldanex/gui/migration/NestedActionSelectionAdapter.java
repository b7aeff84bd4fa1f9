/*
 * Each selection of the widget it listens to calls moveDown on the dialog's mappingActions field,
 * which is read at event time rather than at construction.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NestedActionSelectionAdapter extends SelectionAdapter {
  final UnitEditorDialog target;

  NestedActionSelectionAdapter(UnitEditorDialog target) {
    this.target = target;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    target.mappingActions.moveDown();
  }
}
