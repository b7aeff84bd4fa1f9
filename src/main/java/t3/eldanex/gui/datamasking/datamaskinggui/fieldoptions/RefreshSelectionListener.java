/*
 * Calls refresh on the owning ConnectionTreeToolbar when the refresh item is selected, ignoring
 * the event's details.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
  final ConnectionTreeToolbar owner;

  RefreshSelectionListener(ConnectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.refresh();
  }
}
