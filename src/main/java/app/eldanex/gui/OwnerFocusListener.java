/*
 * Focus handler that calls openTool on its ConnectionTreeView every time the watched control gains
 * focus.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class OwnerFocusListener extends FocusAdapter
{
  OwnerFocusListener(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void focusGained(FocusEvent e)
  {
    owner.openTool();
  }

  final ConnectionTreeView owner;
}
