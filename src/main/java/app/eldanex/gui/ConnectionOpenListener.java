/*
 * Binds one server address to a selection handler, so that each selection asks the owner's
 * application window to show the server status of that address.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.server.ServerAddress2;

class ConnectionOpenListener extends SelectionAdapter {   
  /**
   * Set once at construction, so every selection uses this same address.
   */
  final ServerAddress2 connection;
  final ConnectionTreeView owner;
  ConnectionOpenListener( ConnectionTreeView owner, ServerAddress2 connection ) {
    this.owner      = owner;
    this.connection = connection;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.showServerStatusOf(connection);
  }
}
