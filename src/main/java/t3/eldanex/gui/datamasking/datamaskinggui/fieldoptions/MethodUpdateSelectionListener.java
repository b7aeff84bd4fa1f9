/*
 * Tells the controller of a BooleanSubstitutionPanel that the masking method changed, dispatching
 * METHOD_UPDATE with no payload each time the watched widget is selected.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

class MethodUpdateSelectionListener extends SelectionAdapter {
  final BooleanSubstitutionPanel owner;

  MethodUpdateSelectionListener(BooleanSubstitutionPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.controller.dispatch(UpdateEventType.METHOD_UPDATE, null);
  }
}
