/*
 * On selection, fetches the owner window's connection manager and calls connectPrompted(true) on
 * it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewControllerNotifierAdapter extends SelectionAdapter
{
  @Override
  public void widgetSelected(final SelectionEvent event)
  {
    owner.appWindow.getConnectionManager().connectPrompted(true);
  }

  ViewControllerNotifierAdapter(ConnectionTreeView owner)
  {
    this.owner = owner;
  }

  final ConnectionTreeView owner;
}
