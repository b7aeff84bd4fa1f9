/*
 * Holds one server address set at construction; each selection asks the owner's application window
 * to show the status charts of that address.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.server.ServerAddress2;

class ShowConnectionListener extends SelectionAdapter {   
  final ServerAddress2 connection;
  final ConnectionTreeView owner;
  ShowConnectionListener( ConnectionTreeView owner, ServerAddress2 connection ) {
    this.owner      = owner;
    this.connection = connection;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.showServerStatusChartsOf(connection);
  }
}
