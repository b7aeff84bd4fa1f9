package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a selection change to the toolbar's updateSelection.
 */
class UpdateSelectionListener extends SelectionAdapter {
  final ConnectionTreeToolbar owner;

  UpdateSelectionListener(ConnectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.renameCollection();
  }
}
