package app.db.sqlite;

import t3.store.client.CipherException;
import t3.store.client.SecureCodec;
import app.utils.connman.ConnectionContext;

/**
 * Derives a database file name from the data directory plus suffix, encoded so the raw path is not
 * exposed.
 */
public class DatabaseNameBuilder {

	private final ConnectionContext settings;
	private final String suffix;

	public DatabaseNameBuilder(ConnectionContext settings, String suffix) {
		this.settings = settings;
		this.suffix = suffix;
	}

	public String buildDatabaseName() throws CipherException {
		String dataDirectory = settings.getConnectionInfo().getDataDirectory();
		return new SecureCodec().encode(dataDirectory + suffix);
	}
}
