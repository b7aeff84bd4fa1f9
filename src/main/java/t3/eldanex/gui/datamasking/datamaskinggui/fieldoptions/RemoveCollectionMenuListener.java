package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected collection through the toolbar when the control is selected.
 */
class RemoveCollectionMenuListener extends SelectionAdapter {
  final ConnectionTreeToolbar owner;

  RemoveCollectionMenuListener(ConnectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The menu and tool button listeners do the same thing; both end in removeCollection.
    owner.removeCollection();
  }
}
