package app.db.query;

import java.sql.SQLException;
import java.util.List;

/**
 * Cursor over query rows that must be closed after use.
 *
 * @param <T> the type of the rows read
 */
public interface ResultCursor<T> extends AutoCloseable {

	@Override
	void close() throws SQLException;

	boolean hasNext() throws SQLException;

	/**
	 * Returns at most limit rows per call.
	 */
	List<T> readRows(int limit) throws SQLException;
}
