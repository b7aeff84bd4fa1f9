package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Despite its name, removes the selected rule from the owning dialog.
 */
class RefreshListener extends SelectionAdapter {
  final FieldMaskingDialog owner;

  RefreshListener(FieldMaskingDialog owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.removeSelectedRule();
  }
}
