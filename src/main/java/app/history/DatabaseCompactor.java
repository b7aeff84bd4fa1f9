/*
 * Brings the history databases up to the current storage schema once, off the calling thread.
 * runCompactionAsync compares the schema version stored in the settings with threshold; only when
 * the stored version is lower does it run compactDatabases on the shared cached pool, and it then
 * saves the new version if that run ended without an exception. compactDatabases migrates the
 * action table of each history database file in turn, holding the file exclusively and committing
 * or rolling back per file.
 */
package app.history;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.db.sqlite.PooledSqliteDataSource;
import app.db.sqlite.SqliteConnectionManager;
import app.storage.sqlite.ActionTable;
import app.utils.settings.AppProperties;
import app.utils.tasks.ThreadPools;

/**
 * Upgrades the storage schema of the history databases when the stored version is older than the current one.
 */
public class  DatabaseCompactor {
    /**
     * Current storage schema version of the collection history.
     */
    private final int threshold = 1; 

    public CompletableFuture<Void> runCompactionAsync() {
        int currentSchema = AppProperties.getInstance().getCollectionHistoryStorageSchemaVersion();
        // When the stored version is already at or above threshold no work is done and an already
        // completed future is returned.
        if(currentSchema < threshold) {
            return CompletableFuture.runAsync(
                () -> compactDatabases(),
                ThreadPools.cachedPool)
            .handle((res, exception) -> {
                if (exception == null) {
                    // compactDatabases rethrows its exceptions, so the version is saved only
                    // when no file failed to migrate.
                    AppProperties.getInstance().setCollectionHistoryStorageSchemaVersion(threshold);
                    AppProperties.getInstance().saveProperties();
                } else {
                    Logger.error(exception);
                }
                return null;
            });
        }
        return CompletableFuture.completedFuture(null);
    }

    private void compactDatabases() {
            try {
            if (!Files.exists(PooledSqliteDataSource.historyDir)) {
                return;
            }
            try (var paths = Files.walk(PooledSqliteDataSource.historyDir)) {
                for (Path path : paths.toList()) {
                    // Uses the same test as the cleaning code: regular files whose path does not
                    // contain "c.db".
                    boolean isDbFile = Files.isRegularFile(path) && !path.toString().contains("c.db");
                    if (!isDbFile) continue;

                    Optional<PooledSqliteDataSource> acquired = 
                        SqliteConnectionManager.tryAcquireExclusive(path.toString());
                    // A file held by someone else is passed over without error, so it does not
                    // stop the run or the saving of the version.
                    if (!acquired.isPresent()) continue;

                    try (Connection conn = acquired.get().getConnection()) {
                        // Auto-commit is turned off so the whole migration of one file commits or
                        // rolls back as a unit.
                        conn.setAutoCommit(false);
                        try {
                            new ActionTable(() -> conn).migrateSchema();
                            conn.commit();
                        } catch (SQLException e) {
                            conn.rollback();
                            throw e;
                        }
                    } finally {
                        SqliteConnectionManager.releaseExclusive(path.toString());
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            // Wrapping and rethrowing makes the async future complete exceptionally, so the
            // version is not saved; files after the one that failed are not processed.
            throw new RuntimeException(e);
        }
    }
}
