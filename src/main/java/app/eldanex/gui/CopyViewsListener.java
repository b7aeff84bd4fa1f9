/*
 * Selection handler that calls copyViews on its ConnectionTreeView every time it fires, without
 * looking at the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyViewsListener extends SelectionAdapter
{
  CopyViewsListener(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.copyViews();
  }
  
  final ConnectionTreeView owner;
}
