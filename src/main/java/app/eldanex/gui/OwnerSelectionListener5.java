package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnects the connections of the selected tree nodes. The event itself is ignored.
 */
class OwnerSelectionListener5 extends SelectionAdapter
{
  OwnerSelectionListener5(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.disconnectSelected();
  }
  
  final ConnectionTreeView owner;
}
