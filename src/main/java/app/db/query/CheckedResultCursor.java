/*
 * Declares a closeable row cursor whose readRows can fail with a CipherException as well as with
 * SQL errors.
 */
package app.db.query;

import java.sql.SQLException;
import java.util.List;

import t3.store.client.CipherException;

public interface CheckedResultCursor extends AutoCloseable {

	@Override
	void close() throws SQLException;

	boolean hasNext() throws SQLException;

	List readRows(int limit) throws SQLException, CipherException;
}
