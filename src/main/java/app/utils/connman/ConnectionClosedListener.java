package app.utils.connman;

/** Listener notified when a connection is closed. */
public interface ConnectionClosedListener {
  /**
   * Called with the connection that was closed.
   */
  void onConnectionClosed(Connection3 connection);
}
