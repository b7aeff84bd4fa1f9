/*
 * Selection listener that passes every selection to the owning field masking dialog's
 * removeSelectedRule without inspecting the event; the dialog decides what is removed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected rule from the owning dialog.
 */
class RemoveSelectedRuleListener extends SelectionAdapter {
  final FieldMaskingDialog owner;

  RemoveSelectedRuleListener(FieldMaskingDialog owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.removeSelectedRule();
  }
}
