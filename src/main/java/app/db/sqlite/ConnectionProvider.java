/*
 * Obtains a JDBC connection; PooledSqliteDataSource implements it.
 */
package app.db.sqlite;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionProvider {

	Connection getConnection() throws SQLException;
}
