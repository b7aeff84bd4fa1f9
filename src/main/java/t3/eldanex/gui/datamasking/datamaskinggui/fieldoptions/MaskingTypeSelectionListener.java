/*
 * Applies the masking method chosen in a FieldMaskingDialog's type combo to the single selected
 * rule. It then shows the matching pane, dispatches METHOD_UPDATE and refreshes that rule's row in
 * the viewer.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEngine;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

class MaskingTypeSelectionListener extends SelectionAdapter {
  final FieldMaskingDialog owner;

  MaskingTypeSelectionListener(FieldMaskingDialog owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    MaskedField selectedField = owner.ruleTable.getSingleSelection();
    // When getSingleSelection gives null, the combo change is ignored and nothing is dispatched.
    if (selectedField == null)
      return;

    // Combo text that MaskingEngine.fromString does not recognize stores null as the method.
    selectedField.withMaskingMethod(
        MaskingEngine.fromString(owner.typeCombo.getText()).orElse(null));
    owner.showSelectedPane();
    owner.eventHandler.dispatch(UpdateEventType.METHOD_UPDATE, null);
    owner.ruleTable.getViewer().refresh(selectedField);
  }
}
