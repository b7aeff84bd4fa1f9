/*
 * Stores captured document changes in per-action SQLite tables, one row per changed document,
 * keyed by action_id (the capture id's nanos) and document_id. Each method borrows a connection
 * from the ConnectionProvider and never closes it. Each method closes its own statement, except
 * openCursor, whose statement stays open for the returned cursor. Table names are pasted into the
 * SQL text because identifiers can't be bound parameters, and all values are bound. createTable
 * must run before inserts and reads, which otherwise fail on the missing table.
 */
package app.storage.sqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.capture.CaptureId;
import app.db.query.ResultCursor;
import app.db.sqlite.ConnectionProvider;
import app.sync.changelog.sqlite.SqlColumn;
import app.sync.changelog.sqlite.SqlDocumentChange;

public class DocumentStore {

    private final ConnectionProvider connections;

    public DocumentStore(ConnectionProvider connections) {
        this.connections = connections;
    }

    public boolean tableExists(String tableName) throws SQLException {
        // Looks the name up only among tables in sqlite_schema, so a view or index with that name
        // gives false.
        String SELECT_TABLE_NAME = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?;";

        Connection connection = connections.getConnection();
        try (PreparedStatement stm = connection.prepareStatement(SELECT_TABLE_NAME)) {
            stm.setString(1, tableName);
            ResultSet resultSet = stm.executeQuery();
            if (resultSet.next()) {
                String name = resultSet.getString("name");
                return name.equals(tableName);
            }
        }
        return false;
    }
    /**
     * Selects every row of one capture id; the statement is not closed here because the returned
     * cursor reads from its still-open result set.
     */
    public ResultCursor openCursor (String tableName, CaptureId locator) throws SQLException {
        String SELECT_ACTION_TABLE_SQL = "SELECT " +
                "action_id, document_id, time, data " +
                "FROM $table_name WHERE action_id=?";

        SELECT_ACTION_TABLE_SQL = SELECT_ACTION_TABLE_SQL.replace("$table_name", tableName);

        PreparedStatement statement = connections.getConnection().prepareStatement(SELECT_ACTION_TABLE_SQL);
        statement.setLong(1, locator.getNanos());
        ResultSet resultSet = statement.executeQuery();

        return new ActionCursor(this, resultSet, statement);
    }

    /**
     * Returns only the first row matching both the document id and the capture id, or empty when
     * none match; the id is compared as raw bytes.
     */
    public Optional<SqlDocumentChange> findDocument (String tableName, byte[] documentId, CaptureId locator) throws SQLException {
        String SELECT_DOCUMENT_TABLE_SQL = "SELECT " +
                "action_id, document_id, time, data " +
                "FROM $table_name WHERE document_id=? AND action_id=?";

        SELECT_DOCUMENT_TABLE_SQL = SELECT_DOCUMENT_TABLE_SQL.replace("$table_name", tableName);

        Connection connection = connections.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(SELECT_DOCUMENT_TABLE_SQL) ){
            statement.setBytes(1, documentId);
            statement.setLong(2, locator.getNanos());
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                long imestampLong = resultSet.getLong(SqlColumn.actionId.getName());
                byte[] id = resultSet.getBytes(SqlColumn.documentId.getName());
                String timeString = resultSet.getString(SqlColumn.time.getName());
                byte[] content = resultSet.getBytes(SqlColumn.data.getName());

                CaptureId locatorColumn = CaptureId.of(imestampLong);
                // Same row-to-change mapping as selectDocuments: action_id turns back into a
                // CaptureId and the time text into a LocalDateTime.
                LocalDateTime time = LocalDateTime.parse(timeString);
                SqlDocumentChange doc = new SqlDocumentChange(locatorColumn, id, time, content);

                return Optional.of(doc);
            }
        }
        return Optional.empty();
    }

    /**
     * Reads up to size rows of one capture id in no guaranteed order, since there is no ORDER BY;
     * size is inlined as the LIMIT, so 0 returns nothing and in SQLite a negative value means no
     * limit.
     */
    public List<SqlDocumentChange> selectDocuments(String tableName, CaptureId locator, int size) throws SQLException {
        String SELECT_DOCUMENT_TABLE_SQL = "SELECT " +
                "action_id, document_id, time, data " +
                "FROM $table_name WHERE action_id=? LIMIT $limit";

        SELECT_DOCUMENT_TABLE_SQL = SELECT_DOCUMENT_TABLE_SQL.replace("$table_name", tableName);
        SELECT_DOCUMENT_TABLE_SQL = SELECT_DOCUMENT_TABLE_SQL.replace("$limit", String.valueOf(size));

        List<SqlDocumentChange> list = new ArrayList<>();
        Connection connection = connections.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(SELECT_DOCUMENT_TABLE_SQL) ){
            statement.setLong(1, locator.getNanos());
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                long imestampLong = resultSet.getLong(SqlColumn.actionId.getName());
                byte[] id = resultSet.getBytes(SqlColumn.documentId.getName());
                String timeString = resultSet.getString(SqlColumn.time.getName());
                byte[] content = resultSet.getBytes(SqlColumn.data.getName());

                CaptureId locatorColumn = CaptureId.of(imestampLong);
                LocalDateTime time = LocalDateTime.parse(timeString);
                SqlDocumentChange doc = new SqlDocumentChange(locatorColumn, id, time, content);
                list.add(doc);
            }
        }
        return list;
    }

    /**
     * Removes every row of one capture id and returns how many were deleted, 0 if none existed.
     */
    public int deleteDocuments(String tableName, CaptureId locator) throws SQLException {
        String DELETE_ACTION_TABLE_SQL = "DELETE FROM $table_name WHERE action_id=?";
        DELETE_ACTION_TABLE_SQL = DELETE_ACTION_TABLE_SQL.replace("$table_name", tableName);

        try (PreparedStatement statement = connections.getConnection().prepareStatement(DELETE_ACTION_TABLE_SQL)) {
            statement.setLong(1, locator.getNanos());
            return statement.executeUpdate();
        }
    }

    /**
     * Adds all documents as one JDBC batch on a single prepared statement and returns the per-row
     * update counts in list order.
     */
    public int[] insertDocuments(String tableName, List<SqlDocumentChange> documents) throws SQLException {
        // document_id_typed is not among the inserted columns, so inserted rows leave it NULL.
        String INSERT_ACTION_TABLE_SQL = "INSERT INTO $table_name " +
                "(action_id, document_id, time, data_type, data)" +
                " VALUES(?, ?, ?, ?, ?)";

        INSERT_ACTION_TABLE_SQL = INSERT_ACTION_TABLE_SQL.replace("$table_name", tableName);

        try (PreparedStatement statement = connections.getConnection().prepareStatement(INSERT_ACTION_TABLE_SQL)) {
            for (SqlDocumentChange doc: documents) {
                statement.setLong(1, doc.getColumn().getNanos());
                statement.setBytes(2, doc.getDocumentId());
                // Stored as LocalDateTime.toString text so the readers can restore it with
                // LocalDateTime.parse.
                statement.setString(3, doc.getTime().toString());
                statement.setInt(4, doc.getType().getTypeId());
                statement.setBytes(5, doc.getBytes());
                statement.addBatch();
            }
            return statement.executeBatch();
        }
    }


    /**
     * IF NOT EXISTS makes repeated calls harmless; an existing table keeps its columns even if
     * they differ from these.
     */
    public void createTable(String tableName) throws SQLException {
        String CREATE_ACTION_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (\n" +
                "action_id INTEGER,\n" +
                "document_id BLOB,\n" +
                "time TEXT,\n" +
                "data_type INTEGER,\n" +
                "data BLOB,\n" +
                "document_id_typed BLOB\n" +
                ")\n";

        CREATE_ACTION_TABLE_SQL = CREATE_ACTION_TABLE_SQL.replace("$table_name", tableName);

        try (Statement statement = connections.getConnection().createStatement()) {
            statement.execute(CREATE_ACTION_TABLE_SQL);
        }
    }

    /**
     * IF EXISTS means dropping a missing table is not an error.
     */
    public void dropTable(String name) throws SQLException {
        String DROP_TABLE_NAME = "DROP TABLE IF EXISTS $table_name";
        DROP_TABLE_NAME = DROP_TABLE_NAME.replace("$table_name", name);

        try (Statement statement = connections.getConnection().createStatement()) {
            statement.executeUpdate(DROP_TABLE_NAME);
        }
    }
}
