/*
 * Declares a closeable cursor that reads untyped row batches and can fail with SQL or
 * CipherException errors.
 */
package app.db.query;

import java.sql.SQLException;
import java.util.List;

import t3.store.client.CipherException;

public interface RowCursor extends AutoCloseable {
	@Override
	void close() throws SQLException;

	boolean hasNext() throws SQLException;

	List readRows(int limit) throws SQLException, CipherException;
}
