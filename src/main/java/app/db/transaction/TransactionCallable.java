/*
 * Unit of database work that returns a value and may throw SQLException; executeInTransaction runs
 * it.
 */
package app.db.transaction;

import java.sql.SQLException;

public interface TransactionCallable {
    Object call() throws SQLException;
}
