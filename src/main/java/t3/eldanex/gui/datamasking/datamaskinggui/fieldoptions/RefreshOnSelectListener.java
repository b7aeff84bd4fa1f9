package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the host's dependent controls whenever the default configuration box is toggled.
 */
class RefreshOnSelectListener extends SelectionAdapter {
  final RuleEditorHost owner;

  RefreshOnSelectListener(RuleEditorHost owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.updateDefaultState();
  }
}
