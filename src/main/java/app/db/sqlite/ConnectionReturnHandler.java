/*
 * Intercepts every call on a pooled connection proxy. The first close returns the real connection
 * to the pool. Later calls on that proxy fail, except isClosed, which reports true. All other
 * calls pass through to the real connection, and reflection wrappers are stripped so callers see
 * the connection's own exceptions.
 */
package app.db.sqlite;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

class ConnectionReturnHandler implements InvocationHandler {
	final Connection connection;
	final ConnectionPool pool;
	/**
	 * Per-proxy flag, so a repeated close is a no-op and never returns the same connection to the
	 * pool twice.
	 */
	private final AtomicBoolean closed = new AtomicBoolean(false);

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
				if (!closed.compareAndSet(false, true)) {
					return 0;
				}
				try {
					pool.returnConnection(connection);
				} catch (InterruptedException e) {
					// Retries the put after an interrupt, then restores the thread's interrupt
					// flag so the caller can still notice it.
					pool.returnConnection(connection);
					Thread.currentThread().interrupt();
				}
				return 0;
			} else if (closed.get()) {
				if ("isClosed".equals(method.getName())) {
					return true;
				}
				throw new SQLException("Connection is closed");
			} else {
				return method.invoke(connection, args);
			}
		} catch (UndeclaredThrowableException e) {
			Logger.error(e);
			throw new RuntimeException(e.getUndeclaredThrowable().getMessage());
		} catch (InvocationTargetException e) {
			Logger.error(e);
			Throwable target = e.getTargetException();
			if (target instanceof Exception) {
				throw (Exception) target;
			}
			if (target instanceof Error) {
				throw (Error) target;
			}
			throw new RuntimeException(target.getMessage(), target);
		}
	}
}
