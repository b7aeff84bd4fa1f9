package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the selected tree nodes. The event itself is ignored.
 */
class OwnerSelectionListener5 extends SelectionAdapter
{
  OwnerSelectionListener5(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.refreshSelection();
  }
  
  final ConnectionTreeView owner;
}
