/*
 * Selection handler that asks its ConnectionTreeView to open the connection view each time it
 * fires; the event is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenConnectionViewListener extends SelectionAdapter
{
  OpenConnectionViewListener(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.openConnectionView();
  }
  
  final ConnectionTreeView owner;
}
