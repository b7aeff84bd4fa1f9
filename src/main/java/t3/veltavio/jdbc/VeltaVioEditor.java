/*
 * Wraps one JDBC Connection together with its connection settings, a value converter and a
 * supplier of dialect statement builders, and reads the DatabaseMetaData once when built. Catalog,
 * schema, table-type and table listings go through that metadata, except that the Oracle 12c
 * formats list views, tables and synonyms by running OracleDialect queries. Statements are trimmed
 * and lose one trailing semicolon before running, and the execute methods return the SQL's byte
 * size rather than affected rows. Every query overload ends in the private executeQuery(sql,
 * fetchSize, timeout), which runs the query as a future, with -1 meaning no fetch size or no
 * timeout.
 */
package t3.veltavio.jdbc;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.veltavio.SqlBuilder;
import app.veltavio.SqlException;
import app.veltavio.SqlFormat;
import app.veltavio.Statement2;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.dialect.OracleDialect;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.schema.ColumnValue;
import t3.veltavio.schema.Row;
import app.utils.FutureUtils;
import app.utils.ThrowingRunnable;
import app.utils.connman.ClosedCheckable;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Base implementation of SQL connection with vendor-specific extensions.
 */
public abstract class VeltaVioEditor implements ClosedCheckable {
    private final SqlConnection connectionInfo;
    /**
     * Run by close after the JDBC connection has been closed, in the order they were added.
     */
    private final List<ThrowingRunnable> closeActions = new ArrayList<>();
    private final Connection connection;
    /**
     * Null when getMetaData failed in the constructor; getTableTypes, getCatalogs, getSchemas and
     * getAllTables() then return empty collections.
     */
    final DatabaseMetaData metaData;
    private final ValueConverter valueConverter;
    private final Supplier<AbstractSqlBuilder> builderSupplier;

    /**
     * All four arguments must be non-null; a null one throws NullPointerException with a message
     * naming it. A metadata failure is only logged, so the object is still built with metaData
     * null.
     */
    protected VeltaVioEditor(SqlConnection sqlConnection, Connection connection,
                             Supplier<AbstractSqlBuilder> sqlStatementBuilderSupplier, ValueConverter valueConverter) {
        this.connectionInfo = Objects.requireNonNull(sqlConnection, "SQL Connection Info");
        this.builderSupplier = Objects.requireNonNull(sqlStatementBuilderSupplier, "SQL statement builder supplier");
        this.connection = Objects.requireNonNull(connection, "JDBC Connection");
        this.valueConverter = Objects.requireNonNull(valueConverter, "SQL JDBC converter");

        DatabaseMetaData databaseMetaData;
        try {
            databaseMetaData = connection.getMetaData();
            Logger.info("Connected to {0} {1}  (v{2}.{3})", databaseMetaData.getDatabaseProductName(),
                    databaseMetaData.getDatabaseProductVersion(), databaseMetaData.getDatabaseMajorVersion(),
                    databaseMetaData.getDatabaseMinorVersion());
            TelemetryLogger.INSTANCE.logSQLConnectedVersion(MessageFormat.format("{0} (v{1}.{2})",
                    databaseMetaData.getDatabaseProductName(), databaseMetaData.getDatabaseMajorVersion(),
                    databaseMetaData.getDatabaseMinorVersion()));
        } catch (SQLException e) {
            Logger.error(e, "Failed to get database metadata from connection");
            databaseMetaData = null;
        }
        this.metaData = databaseMetaData;
    }

    public SqlConnection getConnectionInfo() {
        return connectionInfo;
    }

    public Connection getConnection() {
        return connection;
    }

    public ValueConverter getValueConverter() {
        return valueConverter;
    }

    /**
     * A fresh builder on every call, configured from this connection's metadata before it is
     * handed out.
     */
    public final AbstractSqlBuilder createStatementBuilder() {
        AbstractSqlBuilder builder = builderSupplier.get();
        builder.readRestrictions(metaData);
        return builder;
    }

    /**
     * Collected into a set, so a type the driver reports twice appears once; a SQLException is
     * logged and rethrown as SqlException.
     */
    public Set<String> getTableTypes() {
        if (metaData == null) {
            return Collections.emptySet();
        }
        Set<String> result = new HashSet<>();
        try (ResultSet resultSet = metaData.getTableTypes()) {
            while (resultSet.next()) {
                String tableType = resultSet.getString("TABLE_TYPE");
                result.add(tableType);
            }
            return result;
        } catch (SQLException e) {
            Logger.error(e, "Unable to get table types");
            throw new SqlException("Unable to get table types: " + e.getMessage(), e);
        }
    }

    public List<DatabaseEntry> getCatalogs() {
        if (metaData == null) {
            return Collections.emptyList();
        }
        try (ResultSet rs = metaData.getCatalogs()) {
            // row.get(0) is the first column of the result, the catalog name in the JDBC
            // getCatalogs layout.
            return readRows(rs).stream()
                    .map(row -> new DatabaseEntry(this, row.get(0)))
                    .collect(Collectors.toList());
        } catch (SQLException e) {
            Logger.error(e, "Unable to get catalogs");
            throw new SqlException("Unable to get catalogs: " + e.getMessage(), e);
        }
    }

    public List<SchemaEntry> getSchemas() {
        if (metaData == null) {
            return Collections.emptyList();
        }
        try (ResultSet rs = metaData.getSchemas()) {
            // Takes the first column, which is TABLE_SCHEM in the JDBC getSchemas layout.
            return readRows(rs).stream()
                    .map(row -> new SchemaEntry(this, row.get(0)))
                    .collect(Collectors.toList());
        } catch (SQLException e) {
            Logger.error(e, "Unable to get schemas");
            throw new SqlException("Unable to get schemas: " + e.getMessage(), e);
        }
    }

    /**
     * Copies every row into memory as strings, reading columns by their 1-based index; an empty
     * result gives an empty list.
     */
    private static List<List<String>> readRows(ResultSet rs) throws SQLException {
        int columnCount = rs.getMetaData().getColumnCount();
        List<List<String>> r = new ArrayList<>();
        while (rs.next()) {
            List<String> row = new ArrayList<>();
            for (int i = 1; i <= columnCount; i++) {
                row.add(rs.getString(i));
            }
            r.add(row);
        }
        return r;
    }

    public DatabaseMetaData getMetaData() {
        return metaData;
    }

    public List<SqlTable> getAllTables() {
        if (metaData == null) {
            return Collections.emptyList();
        }
        try {
            // Passing -1 turns off the deadline check, so no TimeoutException can arise from it.
            return getAllTables(-1);
        } catch (TimeoutException e) {
            // it shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    public List<SqlTable> getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) {
        try {
            return getTables(catalog, schemaPattern, tableNamePattern, types, -1);
        } catch (TimeoutException e) {
            // it shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null catalog and schema apply no filter on them, null types mean every type, and the table
     * pattern "%" matches every name.
     */
    public List<SqlTable> getAllTables(long timeout) throws TimeoutException {
        return getTables(null, null, null, timeout);
    }

    public List<SqlTable> getTables(String catalog, String schema, String[] types, long timeout) throws TimeoutException {
        return getTables(catalog, schema, "%", types, timeout);
    }

    /**
     * The deadline is checked before each row against the time since the call began, and reaching
     * it discards the rows gathered so far; with timeout 200, a scan still reading rows after 201
     * ms throws, while a negative timeout never stops it. Other Oracle formats fetch 10000 rows
     * per round trip.
     */
    public List<SqlTable> getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types, long timeout) throws TimeoutException {
        List<SqlTable> result = new ArrayList<>();

        // The Oracle 12c formats take their own path, which ignores the catalog argument.
        if (connectionInfo.getSqlFormat() == SqlFormat.ORACLE_12C || connectionInfo.getSqlFormat() == SqlFormat.ORACLE_12_2C_PLUS) {
            return getOracleObjects(schemaPattern, tableNamePattern, types, timeout);
        }

        long start = System.currentTimeMillis();
        try (ResultSet tables = metaData.getTables(catalog, schemaPattern, tableNamePattern, types)) {
            if (connectionInfo.getSqlFormat().isOracle()) {
                tables.setFetchSize(10000);
            }
            while (tables.next()) {
                if (timeout >= 0 && System.currentTimeMillis() - start > timeout) {
                    throw new TimeoutException();
                }
                result.add(new SqlTable(this, tables));
            }
        } catch (SQLException e) {
            Logger.error(e, "Unable to get tables");
            throw new SqlException("Unable to get tables: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Each of these transaction and schema calls wraps a SQLException in SqlException labelled
     * with the operation.
     */
    public void setAutoCommit(boolean autoCommit) {
        try {
            connection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new SqlException("Set autocommit", String.valueOf(autoCommit), e);
        }
    }

    public void rollback() {
        try {
            connection.rollback();
        } catch (SQLException e) {
            throw new SqlException("Rollback", "", e);
        }
    }

    public void commit() {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new SqlException("Commit", "", e);
        }
    }

    public void setSchema(String schema) {
        try {
            connection.setSchema(schema);
        } catch (SQLException e) {
            throw new SqlException("SetDatabase", "", e);
        }
    }

    public abstract List<String> getObjects();

    public void execute(SqlBuilder statement) {
        execute(statement, new ArrayList<>());
    }

    /**
     * The builder turns itself into a Statement2 with the given parameters, and the returned SQL
     * size is dropped.
     */
    public void execute(SqlBuilder statement, List parameters) {
        executeStatement(statement.build(parameters));
    }

    public ResultCursor executeQuery(SqlBuilder query, List parameters) throws SqlException {
        return queryStatement(query.build(parameters));
    }

    /**
     * Reads the whole result into a list with a fetch size of 5000, which is applied only for
     * Oracle formats, and closes the cursor before returning.
     */
    public List<Row> queryList(SqlBuilder query, List parameters) throws SqlException {
        try (ResultCursor cursor = queryStatement(query.build(parameters), 5000)) {
            return Lists.newArrayList(cursor);
        }
    }

    public ResultCursor executeQuery(String sql, int fetchSize) throws SqlException {
        try {
            return executeQuery(sql, fetchSize, -1);
        } catch (TimeoutException e) {
            // it shouldn't happen
            throw new IllegalStateException("Unexpected TimeoutException occurred in a call without timeout", e);
        }
    }

    public final int executeStatement(Statement2 sqlStatement) {
        return executeSql(sqlStatement.toSqlString());
    }

    /**
     * " DROP TABLE t; " runs as "DROP TABLE t" and returns 12, its byte count in the platform
     * default charset; an error message carries the SQL as given, not the normalized text.
     */
    public final int executeSql(String sql) {
        try (Statement statement = connection.createStatement()) {
            String normalizedSql = normalizeSql(sql);
            statement.execute(normalizedSql);
            // size of the executed SQL in bytes
            return normalizedSql.getBytes().length;
        } catch (SQLException e) {
            throw new SqlException("SQL statement", sql, e);
        }
    }

    /**
     * All statements go into one JDBC batch sent by a single executeBatch, with sizes summed as
     * they are added; an empty list sends an empty batch and returns 0. On failure the message
     * holds only the statement count.
     */
    public final int executeBatch(List<Statement2> statements) {
        int totalSqlSize = 0;
        try (Statement statement = connection.createStatement()) {
            for (Statement2 sqlStatement : statements) {
                String sql = normalizeSql(sqlStatement.toSqlString());
                statement.addBatch(sql);
                // counting total SQL length instead of affected rows
                totalSqlSize += sql.getBytes().length;
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new SqlException("SQL statement batch", "(" + statements.size() + " statements)", e);
        }
        return totalSqlSize;
    }

    /**
     * Creates a builder once for the type check and again for the queries. The types filter
     * matches "VIEW", "TABLE" and "SYNONYM" exactly, and null means all three, queried in that
     * order. Each query gets its own full timeout, so with timeout 1000 the three may together
     * take about 3000 ms. Rows carry a null catalog.
     */
    private List<SqlTable> getOracleObjects(String schemaPattern, String tableNamePattern, String[] types, long timeout) throws TimeoutException {
        if (!(createStatementBuilder() instanceof OracleDialect)) {
            throw new IllegalStateException("Statement builder supplier has not provided OracleSqlStatementBuilder instance");
        }
        List<SqlTable> result = new ArrayList<>();
        OracleDialect sqlBuilder = (OracleDialect) createStatementBuilder();
        List<String> typesFilter = null;
        if (types != null) {
            typesFilter = Arrays.asList(types);
        }
        if (typesFilter == null || typesFilter.contains("VIEW")) {
            result.addAll(mapQuery(sqlBuilder.selectViews(schemaPattern, tableNamePattern),
                    row -> new SqlTable(this, null, row.getValue("OWNER").asString(), row.getValue("VIEW_NAME").asString(), "VIEW"), timeout));
        }
        if (typesFilter == null || typesFilter.contains("TABLE")) {
            result.addAll(mapQuery(sqlBuilder.selectTables(schemaPattern, tableNamePattern),
                    row -> new SqlTable(this, null, row.getValue("OWNER").asString(), row.getValue("TABLE_NAME").asString(), "TABLE"), timeout));
        }
        if (typesFilter == null || typesFilter.contains("SYNONYM")) {
            result.addAll(mapQuery(sqlBuilder.selectSynonyms(schemaPattern, tableNamePattern),
                    row -> new SqlTable(this, null, row.getValue("OWNER").asString(), row.getValue("SYNONYM_NAME").asString(), "SYNONYM"), timeout));
        }
        return result;
    }

    /**
     * The clock starts before the query runs, so the per-row check counts execution time too,
     * while the same timeout also bounds the wait for the query itself. Null results from the
     * factory are skipped; a TimeoutException passes through, while a SqlException is logged and
     * wrapped again.
     */
    private List<SqlTable> mapQuery(Statement2 query, MetadataFactory objectFactory, long timeout) throws TimeoutException {
        List<SqlTable> result = new ArrayList<>();
        long start = System.currentTimeMillis();
        try (ResultCursor cursor = queryStatement(query, 10000, timeout)) {
            while (cursor.hasNext()) {
                if (timeout >= 0 && System.currentTimeMillis() - start > timeout) {
                    throw new TimeoutException();
                }
                SqlTable object = objectFactory.map(cursor.next());
                if (object != null) {
                    result.add(object);
                }
            }
        } catch (SqlException e) {
            Logger.error("Unable to get tables", e);
            throw new SqlException("Unable to get tables: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * " SELECT 1; " becomes "SELECT 1"; only one trailing semicolon goes, so "SELECT 1;;" keeps
     * one.
     */
    private String normalizeSql(String sql) {
        return StringUtils.removeEnd(sql.trim(), ";");
    }

    /**
     * Uses -1 for both fetch size and timeout, so the driver's default fetch size applies and the
     * wait is unbounded.
     */
    private ResultCursor queryStatement(Statement2 sqlStatement) throws SqlException {
        try {
            return executeQuery(sqlStatement.toSqlString(), -1, -1);
        } catch (TimeoutException e) {
            // it shouldn't happen
            throw new IllegalStateException("Unexpected TimeoutException occurred in a call without timeout", e);
        }
    }

    private ResultCursor queryStatement(Statement2 sqlStatement, int fetchSize) throws SqlException {
        try {
            return executeQuery(sqlStatement.toSqlString(), fetchSize, -1);
        } catch (TimeoutException e) {
            // it shouldn't happen
            throw new IllegalStateException("Unexpected TimeoutException occurred in a call without timeout", e);
        }
    }

    private ResultCursor queryStatement(Statement2 sqlStatement, int fetchSize, long timeout) throws SqlException, TimeoutException {
        return executeQuery(sqlStatement.toSqlString(), fetchSize, timeout);
    }

    public ResultCursor executeQuery(String sql) {
        try {
            return executeQuery(sql, -1, -1);
        } catch (TimeoutException e) {
            // it shouldn't happen
            throw new IllegalStateException("Unexpected TimeoutException occurred in a call without timeout", e);
        }
    }

    /**
     * The statement is created on the calling thread and executed inside a future labelled "SQL
     * Query"; on success it is handed to the ResultCursor and not closed here. The fetch size is
     * set only for Oracle formats and only when it is not -1.
     */
    private ResultCursor executeQuery(String sql, int fetchSize, long timeout) throws TimeoutException {
        Statement statement = null;
        try {
            statement = connection.createStatement();
            if (fetchSize > -1 && connectionInfo.getSqlFormat().isOracle()) {
                statement.setFetchSize(fetchSize);
            }
            // A final copy is needed because statement is assigned after its declaration, so the
            // lambda cannot capture it directly.
            final Statement finalStatement = statement;
            ListenableFuture<ResultCursor> rs = FutureUtils.runAsFuture(() -> new ResultCursor(this, finalStatement, finalStatement.executeQuery(normalizeSql(sql))), "SQL Query");

            if (timeout >= 0) {
                // A zero timeout throws at once unless the future has already finished.
                return rs.get(timeout, TimeUnit.MILLISECONDS);
            } else {
                return rs.get();
            }
        } catch (TimeoutException e) {
            // rethrow, don't mix it up with other types
            if (statement != null) {
                try {
                    // Cancelling asks the driver to stop the running query before the statement is
                    // closed, since the future's thread may still be executing it.
                    statement.cancel();
                    statement.close();
                } catch (SQLException e1) {
                    Logger.warn(e1);
                }
            }
            throw e;
        } catch (Exception e) {
            // Any other failure, including one raised inside the future, which get reports as
            // ExecutionException, closes the statement and is wrapped in SqlException with the SQL
            // text.
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e1) {
                    Logger.warn(e1);
                }
            }
            throw new SqlException("SQL query", sql, e);
        }
    }

    /**
     * Returns this so calls can chain, as OracleConnectionFactory does; the same action added
     * twice runs twice.
     */
    public VeltaVioEditor addCloseAction(ThrowingRunnable closeAction) {
        this.closeActions.add(closeAction);
        return this;
    }

    /**
     * Telemetry is logged first; an exception from connection.close or from an action ends close
     * there, so later actions do not run.
     */
    @Override
    public final void close() throws Exception {
        TelemetryLogger.INSTANCE.logDisconnected(getConnectionInfo());
        connection.close();
        for (ThrowingRunnable closeAction : closeActions) {
            closeAction.run();
        }
    }

    @Override
    public boolean isClosed() {
        // Reports true when the closed check itself fails.
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            Logger.warn(e);
            return true;
        }
    }

    /**
     * Builds a Row whose headers are the column names in array order, then sets each value under
     * its column's name.
     */
    private Row toStatement(ColumnValue[] objects) {
        List<String> headers = Arrays.stream(objects)
                .map(columnValue -> columnValue.getColumn().getName())
                .collect(Collectors.toList());
        Row result = new Row(headers);
        for (ColumnValue columnValue : objects) {
            result.setValue(columnValue.getColumn().getName(), columnValue);
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format("SqlConnection %s/%s", connectionInfo.getId(), connection);
    }
}
