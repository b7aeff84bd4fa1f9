/*
 * Runs SQLite work in transactions, binding one pooled connection to the current thread through a
 * ThreadLocal. Code inside the transaction calls getConnection to reuse that connection. Outside a
 * bound transaction, getConnection throws. executeInTransaction and runInTransaction handle a
 * whole transaction; beginTransaction and commitTransaction split it into two calls that must pair
 * up on the same thread.
 */
package app.db.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import app.db.sqlite.ConnectionProvider;
import app.db.sqlite.PooledSqliteDataSource;

public class TransactionManager implements ConnectionProvider {
    private final PooledSqliteDataSource connectionSource;
    private final ThreadLocal<Connection> transactionConnection = new ThreadLocal<Connection>();

    public TransactionManager(PooledSqliteDataSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * @return object that is returned by callable
     */
    public Object executeInTransaction(TransactionCallable callable) throws SQLException {
        // Steps: take a pooled connection, turn autocommit off, bind it, run, commit. Only an
        // SQLException triggers rollback before rethrow. The finally block always unbinds and
        // closes the connection.
        Connection connection = connectionSource.getConnection();
        try {
            connection.setAutoCommit(false);
            transactionConnection.set(connection);
            Object result = callable.call();
            connection.commit();
            return result;
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            transactionConnection.set(null);
            connection.close();
        }
    }

    /**
     * Executes code in one transaction
     */
    public void runInTransaction(TransactionRunnable runnable) throws SQLException {
        Connection connection = connectionSource.getConnection();
        try {
            connection.setAutoCommit(false);
            transactionConnection.set(connection);
            runnable.run();
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            transactionConnection.set(null);
            connection.close();
        }
    }

    /**
     * Binds a connection without closing it; commitTransaction must later run on this same thread
     * to commit and close it.
     */
    public void beginTransaction() throws SQLException {
        Connection connection = connectionSource.getConnection();
        connection.setAutoCommit(false);
        transactionConnection.set(connection);
    }

    public void commitTransaction() throws SQLException {
        // Fails with IllegalStateException if beginTransaction was not called on this thread. The
        // connection is unbound only after a successful commit, and it is always closed.
        Connection connection = getConnection();
        try {
            connection.commit();
            transactionConnection.set(null);
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            connection.close();
        }
    }

    @Override
    public Connection getConnection() {
        if (transactionConnection.get() != null) {
            return transactionConnection.get();
        }
        throw new IllegalStateException("Supposed to be called only within transaction");
    }
}
