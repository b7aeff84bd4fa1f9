/*
 * Keeps one PooledSqliteDataSource per SQLite JDBC URL in static maps, separating shared opens
 * from exclusive ones, and guards every operation with a single lock. Shared opens by database
 * name wait on a condition while the same URL is held exclusively, and releaseExclusive wakes
 * them. Exclusive acquisition by full path succeeds only when the URL is neither shared nor
 * exclusive yet. deleteDatabase and closeAll close pools and drop them from the maps, and
 * deleteDatabase also removes the file.
 */
package app.db.sqlite;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.pmw.tinylog.Logger;

public class SqliteConnectionManager {

    /**
     * Shared data sources keyed by full JDBC URL; every getOrOpen or openWithTimeout call for the
     * same URL gets the same instance.
     */
    private static final ConcurrentHashMap<String, PooledSqliteDataSource> connections = new ConcurrentHashMap<>();
    /**
     * Data sources held exclusively, keyed the same way; while a URL is in this map, shared opens
     * of it wait.
     */
    private static final ConcurrentHashMap<String, PooledSqliteDataSource> exclusiveConnections = new ConcurrentHashMap<>();
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled by releaseExclusive so that waiting shared opens re-check the exclusive map.
     */
    private static final Condition available = lock.newCondition();

    public static PooledSqliteDataSource getOrOpen(String databaseName) {
        try {
            lock.lock();
            String url = buildUrl(databaseName);
            // Re-checked in a loop because a wakeup may be spurious, or the URL may have been
            // taken exclusively again before this thread reacquired the lock.
            while (exclusiveConnections.containsKey(url)) {
                available.await();
            }
            // Creating the pool under the lock opens at most one data source per URL, and a
            // failing constructor leaves no map entry behind.
            if (!connections.containsKey(url)) {
                connections.put(url, new PooledSqliteDataSource(url));
            }
            return connections.get(url);
        } catch (Exception e) {
            Logger.error(e);
            throw new ConnectionManagerException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Like getOrOpen, but gives up with TimeoutException once the total wait is used up; a zero
     * timeout fails at once only if the URL is exclusive.
     */
    public static PooledSqliteDataSource openWithTimeout(String databaseName, long timeout, TimeUnit timeUnit) throws TimeoutException {
        try {
            lock.lock();
            String url = buildUrl(databaseName);
            // Waits at most one timeout in total; each wakeup re-checks whether the database is
            // still exclusive.
            long nanos = timeUnit.toNanos(timeout);
            while (exclusiveConnections.containsKey(url)) {
                if (nanos <= 0L) {
                    throw new TimeoutException("Access to this database can not be gained, since it's in exclusive use already.");
                }
                // awaitNanos returns the time left: with a 2 s timeout and a wakeup after 0.5 s,
                // the next wait is about 1.5 s, and zero or less times out on the next check.
                nanos = available.awaitNanos(nanos);
            }
            if (!connections.containsKey(url)) {
                connections.put(url, new PooledSqliteDataSource(url));
            }
            return connections.get(url);
        } catch (InterruptedException | SQLException e) {
            Logger.error(e);
            throw new ConnectionManagerException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes a full file path, not a database name, so its URL matches buildUrl's only when the
     * path is historyDir, separator, name and .db.
     */
    public static Optional<PooledSqliteDataSource> tryAcquireExclusive(String databasePath) {
        try {
            String urlPath = "jdbc:sqlite:" + databasePath;
            lock.lock();

            // Does not wait: any existing shared or exclusive holder of the URL yields an empty
            // Optional at once.
            if (connections.containsKey(urlPath) || exclusiveConnections.containsKey(urlPath)) {
                return Optional.empty();
            }
            if (!exclusiveConnections.containsKey(urlPath)) {
                exclusiveConnections.put(urlPath, new PooledSqliteDataSource(urlPath));
            }
            return Optional.ofNullable(exclusiveConnections.get(urlPath));
        } catch (Exception e) {
            Logger.error(e);
            throw new ConnectionManagerException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Closes the shared and the exclusive pool registered for the name, if any, before deleting
     * the file.
     */
    public static void deleteDatabase(String databaseName) {
        try {
            lock.lock();
            PooledSqliteDataSource dataSource = connections.remove(buildUrl(databaseName));
            if (dataSource != null) {
                dataSource.close();
            }
            PooledSqliteDataSource exclusiveDataSource = exclusiveConnections.remove(buildUrl(databaseName));
            if (exclusiveDataSource != null) {
                exclusiveDataSource.close();
            }
            // Same path as buildUrl produces, without the jdbc:sqlite: prefix.
            deleteFile(Path.of(PooledSqliteDataSource.historyDir + File.separator + databaseName + ".db"));
        } catch (Exception e) {
            Logger.error(e);
            throw new ConnectionManagerException(e);
        } finally {
            lock.unlock();
        }
    }

    public static boolean isOpen(String databaseName) {
        try {
            lock.lock();
            return connections.containsKey(databaseName);
        } catch (Exception e) {
            Logger.error(e);
            throw new ConnectionManagerException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Closes every shared and exclusive pool, then empties both maps so that later opens create
     * new data sources.
     */
    public static void closeAll() {
        try {
            lock.lock();
            connections.forEach((k, v) -> v.close());
            exclusiveConnections.forEach((k, v) -> v.close());
            connections.clear();
            exclusiveConnections.clear();
        } catch (Exception e) {
            Logger.error(e);
            throw new ConnectionManagerException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes and closes the exclusive pool for the path if there is one, and wakes every waiter
     * even when nothing was held.
     */
    public static void releaseExclusive(String databasePath) {
        try {
            lock.lock();
            String urlPath = "jdbc:sqlite:" + databasePath;
            PooledSqliteDataSource dataSource = exclusiveConnections.remove(urlPath);
            if (dataSource != null) {
                dataSource.close();
            }
            available.signalAll();
        } catch (Exception e) {
            Logger.error(e);
            throw new ConnectionManagerException(e);
        } finally {
            lock.unlock();
        }
    }

    private static void deleteFile(Path databasePath) {
        try {
            Files.deleteIfExists(databasePath);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For a database named abc this gives jdbc:sqlite: followed by historyDir, the platform
     * separator and abc.db.
     */
    private static String buildUrl(String databaseName) {
        return "jdbc:sqlite:" + PooledSqliteDataSource.historyDir + File.separator + databaseName + ".db";
    }
}
