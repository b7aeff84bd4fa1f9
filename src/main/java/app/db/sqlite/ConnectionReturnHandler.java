package app.db.sqlite;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Connection;

import org.pmw.tinylog.Logger;

/**
 * Proxy handler making close() return the connection to its pool; all other calls go to the real
 * connection.
 */
class ConnectionReturnHandler implements InvocationHandler {
	final Connection connection;
	final ConnectionPool pool;

	ConnectionReturnHandler(ConnectionPool pool, Connection connection) {
		this.pool = pool;
		this.connection = connection;
	}

	@Override
	public Object invoke(Object realProxy, Method method, Object[] args)
			throws Exception {
		try {
			// closing the proxy hands the connection back to the pool instead of closing it
			if ("close".equals(method.getName())) {
				try {
					pool.returnConnection(connection);
				} catch (InterruptedException e) {
					// Retried once after an interrupt, then the interrupt flag is restored.
					pool.returnConnection(connection);
					Thread.currentThread().interrupt();
				}
				return 0;
			} else {
				return method.invoke(connection, args);
			}
		} catch (UndeclaredThrowableException e) {
			Logger.error(e);
			// Only the message survives; the original exception type and stack are dropped.
			throw new RuntimeException(e.getUndeclaredThrowable().getMessage());
		} catch (InvocationTargetException e) {
			Logger.error(e);
			throw new RuntimeException(e.getTargetException().getMessage());
		}
	}
}
