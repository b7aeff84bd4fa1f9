/*
 * Unit of database work with no result that may throw SQLException; runInTransaction runs it.
 */
package app.db.transaction;

import java.sql.SQLException;

public interface TransactionRunnable {
    void run() throws SQLException;
}
