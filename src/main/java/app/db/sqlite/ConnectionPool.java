/*
 * Hands out one SQLite connection at a time. The constructor seeds the queue with a single
 * connection. getConnection blocks until it is idle and wraps it in a proxy whose close puts it
 * back through returnConnection, so with the one seeded connection, callers take turns on it.
 */
package app.db.sqlite;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;

import org.pmw.tinylog.Logger;

public class ConnectionPool {

    private final LinkedBlockingQueue<Connection> idleConnections;

    ConnectionPool(Connection idleConnection) {
        this.idleConnections = new LinkedBlockingQueue<>();
        this.idleConnections.add(idleConnection);
    }

    /**
     * Waits with no timeout while the connection is checked out, and an interrupt during the wait
     * surfaces as InterruptedException.
     */
    Connection getConnection() throws InterruptedException {
        Connection connection = takeConnection();
        return (Connection) Proxy.newProxyInstance(
                Connection.class.getClassLoader(),
                new Class[]{Connection.class},
                new ConnectionReturnHandler(this, connection));
    }

    /**
     * Closes only a connection that is idle at that moment; if it is checked out, poll returns
     * null and nothing is closed.
     */
    void close() {
        try {
            Connection connection = idleConnections.poll();
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            Logger.error(e);
            throw new RuntimeException(e);
        }
    }

    private Connection takeConnection() throws InterruptedException {
        return idleConnections.take();
    }

    final void returnConnection(Connection connection) throws InterruptedException {
        idleConnections.put(connection);
    }


}
