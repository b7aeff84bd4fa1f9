package app.db.query;

import java.sql.SQLException;
import java.util.List;

import t3.store.client.CipherException;

/**
 * Cursor over stored (encrypted) rows, read in batches; rows are decoded while read, so a read
 * may also fail with a CipherException. Must be closed after use.
 */
public interface Cursor2 extends AutoCloseable {

	/**
	 * Narrows AutoCloseable's close to SQLException, so try-with-resources only has to handle
	 * that.
	 */
	@Override
	void close() throws SQLException;

	boolean hasNext() throws SQLException;

	/**
	 * Returns at most limit decoded rows per call.
	 */
	List readRows(int limit) throws SQLException, CipherException;
}
