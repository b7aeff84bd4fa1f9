/*
 * Selection handler that opens the server status on the AppWindow reached through its
 * ConnectionTreeView's appWindow field.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenServerStatusListener extends SelectionAdapter
{
  OpenServerStatusListener(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.appWindow.openServerStatus();
  }
  
  final ConnectionTreeView owner;
}
