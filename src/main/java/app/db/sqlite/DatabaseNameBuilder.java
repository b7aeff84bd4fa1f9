package app.db.sqlite;

import t3.store.client.CipherException;
import t3.store.client.SecureCodec;
import app.utils.connman.Connection3;

/**
 * Derives the file name of the local history database of one connection and database: the
 * connection's id plus the suffix (the database name), encoded so the raw names are not exposed.
 * The name stays the same across sessions because the connection id does.
 */
public class DatabaseNameBuilder {

	private final Connection3 connection;
	private final String suffix;

	public DatabaseNameBuilder(Connection3 connection, String suffix) {
		this.connection = connection;
		this.suffix = suffix;
	}

	public String buildDatabaseName() throws CipherException {
		Object id = connection == null ? null : connection.getInfoUuid();
		String key = (id == null ? "local" : id.toString()) + "/" + (suffix == null ? "" : suffix);
		return new SecureCodec().hmacHex2(key);
	}
}
