/*
 * Keeps the connection the profiler was opened with alongside an active connection that starts as
 * the same one and can be switched later; the original is never replaced.
 */
package t3.eldanex.gui.profiler;

import app.utils.connman.Connection3;

class ConnectionHolder {
  private Connection3 connection;
  private Connection3 activeConnection;

  public ConnectionHolder(Connection3 description) {
    connection = description;
    activeConnection = description;
  }

  public Connection3 getConnection() {
    return connection;
  }

  public Connection3 getActiveConnection() {
    return activeConnection;
  }

  public void setActiveConnection(Connection3 connection) {
    activeConnection = connection;
  }
}
