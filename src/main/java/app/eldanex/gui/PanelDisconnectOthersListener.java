/*
 * Selection handler that calls disconnectOthers on its ConnectionTreePanel whenever it fires; the
 * event's details are not used.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelDisconnectOthersListener extends SelectionAdapter
{
  PanelDisconnectOthersListener(ConnectionTreePanel treePanel)
  {
    panel = treePanel;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    panel.disconnectOthers();
  }
  
  final ConnectionTreePanel panel;
}
