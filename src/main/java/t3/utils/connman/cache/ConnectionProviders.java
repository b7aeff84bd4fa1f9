/*
 * Builds a CachedConnectionProvider over a ManagedConnector backed by the ConnectionManager2
 * singleton, a DirectConnector, or a caller-supplied connector.
 */
package t3.utils.connman.cache;

import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;

public class ConnectionProviders {
	public static CachedConnectionProvider createProvider(final Connection4 connectionInfo) {
		// Each call makes a new provider, so sharing a connection depends on the caller keeping
		// it.
		return createProvider(connectionInfo, new ManagedConnector(ConnectionManager2.getInstance()));
	}

	public static CachedConnectionProvider createDirectProvider(final Connection4 connectionInfo) {
		return createProvider(connectionInfo, new DirectConnector());
	}

	public static CachedConnectionProvider createProvider(final Connection4 connectionInfo, final Connector connector) {
		return new CachedConnectionProvider(connectionInfo, connector);
	}
}
