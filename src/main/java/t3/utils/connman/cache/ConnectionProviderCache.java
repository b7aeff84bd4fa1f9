/*
 * Keeps one CachedConnectionProvider per connection id, built with the managed connector on first
 * request, so callers asking with the same id share one cached connection.
 */
package t3.utils.connman.cache;

import java.util.HashMap;
import java.util.Map;

import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionException;

public class ConnectionProviderCache {
	private final Map providers = new HashMap();

	public Connection3 getConnection(final Connection4 connectionInfo) throws ConnectionException {
		final var provider = getProvider(connectionInfo);

		return provider.getConnection();
	}

	/**
	 * Synchronized because HashMap is not thread-safe; the provider's own getConnection runs after
	 * this lock is released.
	 */
	private synchronized CachedConnectionProvider getProvider(final Connection4 connectionInfo) {
		return (CachedConnectionProvider) providers.computeIfAbsent(connectionInfo.getId(), v -> {
			return ConnectionProviders.createProvider(connectionInfo);
		});
	}
}
