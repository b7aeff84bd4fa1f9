/*
 * Selection handler that reaches the AppWindow through its ConnectionTreeView's appWindow field
 * and opens database statistics there.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenDatabaseStatsListener extends SelectionAdapter
{
  OpenDatabaseStatsListener(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.appWindow.openDatabaseStats();
  }
  
  final ConnectionTreeView owner;
}
