/*
 * Opens a connection through ConnectionManager2's asynchronous connect in CONNECT mode and blocks
 * until it finishes.
 */
package t3.utils.connman.cache;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectMode;
import app.utils.connman.ConnectionManager2;

public class ManagedConnector implements Connector {
	final private ConnectionManager2 connectionManager;

	public ManagedConnector(final ConnectionManager2 connectionManager) {
		this.connectionManager = connectionManager;
	}

	@Override
	public Connection3 connect(final Connection4 connectionInfo) throws Throwable {

		final AtomicReference errorHolder = new AtomicReference();

		final Future future = connectionManager.connectAsync(connectionInfo, ConnectMode.CONNECT, new ErrorCapturingListener(this, errorHolder));

		// Blocks until the future completes; an exception from get propagates, and
		// CachedConnectionProvider stores it as the failure.
		Connection3 connection = (Connection3) future.get();
		Throwable cause = (Throwable) errorHolder.get();

		// An error reported to the listener takes precedence over any connection the future
		// returned.
		if (null != cause) {
			throw cause;
		}

		return connection;
	}
}
