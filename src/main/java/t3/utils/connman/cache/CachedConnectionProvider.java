/*
 * Lazily opens one shared connection through a Connector, hands it to callers while counting them,
 * and closes it five seconds after the count falls to zero. Each successful getConnection must be
 * matched by one release. A failed connect is kept in the failure field and rethrown on every
 * later getConnection, so the provider does not retry. Delayed disconnects run on one static
 * scheduler thread shared by all instances, which a low-priority shutdown hook shuts down.
 */
package t3.utils.connman.cache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;

import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionException;
import t3.utils.connman.connector.CursorContext;

public final class CachedConnectionProvider implements ConnectionProvider {
	private final static ScheduledExecutorService disconnectExecutor = Executors.newSingleThreadScheduledExecutor(NamedThread.threadFactory("CachedConnectionProvider disconnection thread"));

	static {
		AppInfo.addLowPriorityShutdownHook(disconnectExecutor::shutdown);
	}

	private final Connection4 connectionInfo;
	private final Connector connector;

	private Connection3 connection;
	private volatile Throwable failure;
	/**
	 * Number of successful getConnection calls not yet matched by release; read and written only
	 * under this instance's monitor.
	 */
	private int userCount = 0;

	public CachedConnectionProvider(final Connection4 connectionInfo, Connector connector) {
		Validate.notNull(connectionInfo, "connectionInfo must not be null");

		this.connectionInfo = connectionInfo;
		this.connector = connector;
	}

	@Override
	public Connection4 getConnectionInfo() {
		return connectionInfo;
	}

	@Override
	public synchronized Connection3 getConnection() throws ConnectionException {
		// Connects on the first call, and again after a delayed disconnect has cleared connection;
		// once failure is set, no reconnect is tried.
		if (null == connection && null == failure) {
			connect();
		}

		if (null != failure) {
			// Whatever we had in the failure field is always an exception or error
			// object of some kind. Throw this in order to supply a meaningful response
			// to the user.
			if (failure instanceof ConnectionException)
				throw (ConnectionException) failure;
			else if (failure instanceof RuntimeException)
				throw (RuntimeException) failure;
			else 
				throw new ConnectionException(failure.getMessage(), failure);
		}

		// Counted only after a successful connect, so a call that throws needs no release.
		userCount++;

		return connection;
	}

	private void connect() {
		try {
			connection = connector.connect(connectionInfo);
		} catch (Throwable e) {
			failure = e;
		}

		if (null != failure && null != connection) {
			// This shouldn't happen, but disconnect from the server anyway
			// to ensure that the connection is closed.
			disconnect();
		}
	}

	@Override
	public synchronized void release() {
		if (userCount == 0) {
			throw new IllegalStateException("No users to detach");
		}

		userCount--;

		if (userCount == 0) {
			// The delay lets a caller that acquires again within five seconds reuse the open
			// connection instead of reconnecting.
			disconnectExecutor.schedule(this::disconnectIfUnused, 5, TimeUnit.SECONDS);
		}
	}

	private synchronized void disconnectIfUnused() {
		// Rechecked under the lock because getConnection may have raised the count during the
		// delay; a second scheduled task finds connection null and does nothing.
		if (userCount == 0 && connection != null) {
			disconnect();
		}
	}

	private void disconnect() {
		CursorContext.getInstance().closeConnection(connection);
		connection = null;
	}
}
