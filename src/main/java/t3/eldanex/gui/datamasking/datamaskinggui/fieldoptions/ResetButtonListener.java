package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the toolbar's current selection when the button is selected.
 */
class ResetButtonListener extends SelectionAdapter {
  final ConnectionTreeToolbar owner;

  ResetButtonListener(ConnectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.removeCollection();
  }
}
