/*
 * Selection handler that calls openMapReduce on its ConnectionTreeView each time it fires,
 * ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListener extends SelectionAdapter
{
  OwnerSelectionListener(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.openMapReduce();
  }
  
  final ConnectionTreeView owner;
}
