/*
 * Wraps an SQLite data source for one database URL behind a one-connection pool. The constructor
 * creates the history directory and opens a single connection with an effectively unlimited busy
 * timeout. It then enables full auto-vacuum on that connection, seeds the pool with it and
 * registers close as a shutdown hook. getConnection() hands out the pooled connection as a proxy.
 * The other DataSource methods, including the username/password overload, delegate straight to the
 * underlying data source and so bypass the pool.
 */
package app.db.sqlite;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

import app.utils.AppInfo;
import app.utils.AppPaths;

public class PooledSqliteDataSource implements DataSource, ConnectionProvider {
    /**
     * Directory under the roaming home directory where the database files live; the connection
     * manager builds its URLs and file paths from it.
     */
    public static final Path historyDir = Path.of(AppPaths.getHomeRoamingDir().toString(), File.separator, "history");
    private final SQLiteDataSource dataSource;
    private final ConnectionPool pool;

    PooledSqliteDataSource(String url) throws SQLException {
        this.ensureDirectory(historyDir);
        SQLiteConfig config = new SQLiteConfig();
        // Integer.MAX_VALUE milliseconds, so a locked database makes statements wait instead of
        // failing with a busy error.
        config.setBusyTimeout(Integer.MAX_VALUE);
        this.dataSource = new SQLiteDataSource();
        this.dataSource.setUrl(url);
        this.dataSource.setConfig(config);
        Connection idleConnection = this.dataSource.getConnection();
        initDatabase(idleConnection);
        this.pool = new ConnectionPool(idleConnection);
        AppInfo.addLowPriorityShutdownHook(this::close);
    }

    @Override
    public Connection getConnection() {
        try {
            return pool.getConnection();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return dataSource.getConnection(username, password);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter printWriter) throws SQLException {
        dataSource.setLogWriter(printWriter);
    }

    @Override
    public void setLoginTimeout(int i) throws SQLException {
        dataSource.setLoginTimeout(i);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return dataSource.getParentLogger();
    }

    @Override
    public <T> T unwrap(Class<T> aClass) throws SQLException {
        return dataSource.unwrap(aClass);
    }

    @Override
    public boolean isWrapperFor(Class<?> aClass) throws SQLException {
        return dataSource.isWrapperFor(aClass);
    }

    private void ensureDirectory(Path directoryPath) {
        try {
            if (!directoryPath.toFile().exists()) {
                Files.createDirectories(directoryPath);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void close() {
        pool.close();
    }

    private void initDatabase(Connection connection) throws SQLException {
        // Auto-commit stays off on the pooled connection for every later borrower unless one
        // changes it, so borrowers must commit their own work.
        connection.setAutoCommit(false);
        connection.createStatement().execute("PRAGMA auto_vacuum=FULL;");
        connection.commit();
    }

}
