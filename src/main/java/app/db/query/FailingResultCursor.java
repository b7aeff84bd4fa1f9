/*
 * Defines an AutoCloseable cursor that reads raw row lists in limited batches and may throw SQL or
 * cipher failures.
 */
package app.db.query;

import java.sql.SQLException;
import java.util.List;

import t3.store.client.CipherException;

public interface FailingResultCursor  extends AutoCloseable{

	@Override
	void close() throws SQLException;

	boolean hasNext() throws SQLException;

	List readRows(int limit) throws SQLException, CipherException;
}
