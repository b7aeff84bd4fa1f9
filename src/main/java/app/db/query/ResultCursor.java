package app.db.query;

import java.sql.SQLException;
import java.util.List;

/**
 * Cursor over query rows that must be closed after use.
 */
public interface ResultCursor  extends AutoCloseable{

	@Override
	void close() throws SQLException;

	boolean hasNext() throws SQLException;

	/**
	 * Returns at most limit rows per call.
	 */
	List readRows(int limit) throws SQLException;
}
