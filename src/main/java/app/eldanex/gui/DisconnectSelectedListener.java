package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnects the connections of the selected tree nodes. The event itself is ignored.
 */
class DisconnectSelectedListener extends SelectionAdapter
{
  /**
   * The view is fixed at construction, so every selection acts on the same view.
   */
  DisconnectSelectedListener(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.disconnectSelected();
  }
  
  final ConnectionTreeView owner;
}
