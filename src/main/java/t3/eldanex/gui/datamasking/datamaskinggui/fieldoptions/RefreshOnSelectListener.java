package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the owning host whenever the control is selected.
 */
class RefreshOnSelectListener extends SelectionAdapter {
  final RuleEditorHost owner;

  RefreshOnSelectListener(RuleEditorHost owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.refresh();
  }
}
