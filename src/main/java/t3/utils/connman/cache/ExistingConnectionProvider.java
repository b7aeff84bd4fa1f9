/*
 * Wraps an already open connection for code that expects a ConnectionProvider; it neither opens
 * nor closes anything, and release has no effect.
 */
package t3.utils.connman.cache;

import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionException;

public class ExistingConnectionProvider implements ConnectionProvider {
	private final Connection3 connection;

	public ExistingConnectionProvider(final Connection3 connection) {
		this.connection = connection;
	}

	@Override
	public Connection3 getConnection() throws ConnectionException {
		return connection;
	}

	@Override
	public void release() {
		// Do nothing
	}

	@Override
	public Connection4 getConnectionInfo() {
		return connection.getConnectionInfo();
	}
}
