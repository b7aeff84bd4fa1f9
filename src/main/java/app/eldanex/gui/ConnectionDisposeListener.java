/*
 * Closes a connection when the widget this listener is attached to is disposed, so the connection
 * lives only as long as that widget.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.Connection3;
import t3.utils.connman.server.ServerAddress2;

class ConnectionDisposeListener 
  implements DisposeListener 
{
  ConnectionDisposeListener(
    AppWindow appWindow,
    Connection3 connection,
    ServerAddress2 serverAddress)
  {
    window = appWindow;
    this.connection = connection;
    connectionInfo = serverAddress;
  }
  
  @Override
  public void widgetDisposed(DisposeEvent e)
  {
    // Nothing is closed unless both the connection and its server address were given; if either is
    // null, disposal leaves the connection alone.
    if (
      connection != null &&
      connectionInfo != null)
    {
      connection.close();
    }
  }

  
  final AppWindow window;
  
  final Connection3 connection;
  final ServerAddress2 connectionInfo;
}
