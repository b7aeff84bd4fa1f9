/*
 * Stores change rows in SQLite tables whose names are passed in on each call and spliced into the
 * SQL text, while values are bound as parameters. Each table has six columns matched on the
 * nanosecond value of a CaptureId. insertAll writes rows in one batch, the two query methods
 * return a cursor over one action id's rows, and findByDocument reads back a single row.
 * createTable must run before inserts or queries on a name, and migrateSchema adds the last column
 * to tables that lack it.
 */
package app.storage.sqlite;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import app.capture.CaptureId;
import app.db.query.CheckedResultCursor;
import app.db.sqlite.ConnectionProvider;
import app.sync.changelog.mongo.MongoColumn;
import app.sync.changelog.mongo.MongoUpdateChange;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ActionTable {

    private final ConnectionProvider database;

    public ActionTable(ConnectionProvider database) {
        this.database = database;
    }

    public boolean hasTable(String tableName) throws SQLException {
        // The name is bound as a parameter here because it is compared as a value in
        // sqlite_schema, not used as an identifier.
        String sqlString = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?;";

        try(PreparedStatement statement = database.getConnection().prepareStatement(sqlString)){
            statement.setString(1, tableName);
            ResultSet resultSet = statement.executeQuery();
            // sqlite_schema holds at most one table per name, so one row decides; no row means the
            // table is absent and false is returned.
            if (resultSet.next()) {
                return resultSet.getString("name").equals(tableName);
            }
        }
        return false;
    }

    public CheckedResultCursor queryByActionId(String tableName, CaptureId actionId) throws SQLException {
        String sqlString = """
                SELECT action_id, document_id, time, data_type, data, document_id_typed
                FROM $table_name
                WHERE action_id=?""";
        sqlString = sqlString.replace("$table_name", tableName);

        return openCursor(actionId, sqlString);
    }

    public CheckedResultCursor queryByActionIdLimit(String tableName, CaptureId actionId, int limit) throws SQLException {
        String sqlString = """
                SELECT action_id, document_id, time, data_type, data, document_id_typed
                FROM $table_name
                WHERE action_id=?
                LIMIT $limit""";
        // The limit is written into the text, so 10 gives LIMIT 10; SQLite treats a negative limit
        // as no bound, so -1 returns the same rows as queryByActionId.
        sqlString = sqlString.replace("$table_name", tableName).replace("$limit", String.valueOf(limit));

        return openCursor(actionId, sqlString);
    }

    private CheckedResultCursor openCursor(CaptureId actionId, String sqlString) throws SQLException {
        // The statement is not in try-with-resources because the result set must stay open while
        // rows are read; both go to ChangeCursor, so releasing them is left to whoever holds that
        // cursor.
        PreparedStatement statement = database.getConnection().prepareStatement(sqlString);
        // Rows are matched on the raw nanosecond value, the same value insertAll writes into
        // action_id.
        statement.setLong(1, actionId.getNanos());
        ResultSet resultSet = statement.executeQuery();

        return new ChangeCursor(this, resultSet, statement);
    }

    public int insertAll(String tableName, List<MongoUpdateChange> changes) throws SQLException {
        String sqlString = "INSERT INTO $table_name (action_id, document_id, time, data_type, data, document_id_typed) VALUES(?, ?, ?, ?, ?, ?)";
        sqlString = sqlString.replace("$table_name", tableName);

        int affectedRows = 0;
        // One prepared statement serves every change; each pass sets all six parameters again, in
        // the INSERT's column order, before addBatch.
        try (PreparedStatement statement = database.getConnection().prepareStatement(sqlString)) {
            for (MongoUpdateChange change : changes) {
                statement.setLong(1, change.getColumn().getNanos());
                statement.setBytes(2, change.getDocumentId());
                // Time is stored as the text from LocalDateTime.toString, which findByDocument
                // turns back with LocalDateTime.parse.
                statement.setString(3, change.getTime().toString());
                statement.setInt(4, change.getType().getTypeId());
                statement.setBytes(5, change.getData());
                statement.setBytes(6, change.getDocumentIdTyped());
                statement.addBatch();
            }
            // The result is the length of the update-count array, one entry per batched change, so
            // three changes give 3 whatever the individual counts are.
            int[] r = statement.executeBatch();
            affectedRows += r.length;
        }

        return affectedRows;
    }

    public void createTable(String tableName) throws SQLException {
        // There is no key or unique constraint, so the same action id and document id can be
        // stored more than once; IF NOT EXISTS leaves an existing table untouched.
        String sqlString = """
                CREATE TABLE IF NOT EXISTS $table_name (
                action_id INTEGER,
                document_id BLOB,
                time TEXT,
                data_type INTEGER,
                data BLOB,
                document_id_typed BLOB
                )
                """;
        sqlString = sqlString.replace("$table_name", tableName);

        try(Statement statement = database.getConnection().createStatement()){
            statement.execute(sqlString);
        }
    }

    public void dropTable(String tableName) throws SQLException {
        String sqlString = "DROP TABLE IF EXISTS $table_name";
        sqlString = sqlString.replace("$table_name", tableName);

        try(Statement statement = database.getConnection().createStatement()){
            statement.executeUpdate(sqlString);
        }
    }

    public void deleteByActionId(String tableName, CaptureId actionId) throws SQLException {
        String sqlString = "DELETE FROM $table_name WHERE action_id=?";
        sqlString = sqlString.replace("$table_name", tableName);

        try (PreparedStatement statement = database.getConnection().prepareStatement(sqlString)) {
            // Every row with this action id is removed and the affected count is discarded.
            statement.setLong(1, actionId.getNanos());
            statement.executeUpdate();
        }
    }

    public Optional<MongoUpdateChange> findByDocument(String tableName, byte[] documentId, CaptureId actionId) throws SQLException {
        String sqlString = """
                SELECT action_id, document_id, time, data, document_id_typed
                FROM $table_name
                WHERE action_id=? AND document_id=?""";
        sqlString = sqlString.replace("$table_name", tableName);

        try (PreparedStatement statement = database.getConnection().prepareStatement(sqlString)) {
            statement.setLong(1, actionId.getNanos());
            statement.setBytes(2, documentId);
            ResultSet resultSet = statement.executeQuery();
            // Only the first matching row is used; data_type is not selected, and columns are read
            // by the labels from MongoColumn, which must match the selected names.
            if (resultSet.next()) {
                var actionIdValue = resultSet.getLong(MongoColumn.actionId.getName());
                var documentIdValue = resultSet.getBytes(MongoColumn.documentId.getName());
                var timeValue = resultSet.getString(MongoColumn.time.getName());
                var dataValue = resultSet.getBytes(MongoColumn.change.getName());
                var docIdTypedValue = resultSet.getBytes(MongoColumn.documentIdTyped.getName());

                CaptureId resultId = CaptureId.of(actionIdValue);
                return Optional.of(new MongoUpdateChange(
                        documentIdValue,
                        docIdTypedValue,
                        resultId,
                        LocalDateTime.parse(timeValue),
                        dataValue
                ));
            }
            return Optional.empty();
        }
    }

    // Adds the document_id_typed column to every change table that does not have it yet.
    @SuppressFBWarnings(
            value = "SQL_INJECTION_JDBC",
            justification = "Table names cannot be passed as parameters into a PreparedStatement, but also not be injected here."
    )
    public void migrateSchema() throws SQLException {
        // Names are collected and this statement is closed before any ALTER runs, so the schema is
        // not changed while the table list is still being read.
        String sqlString = "SELECT name FROM sqlite_schema WHERE type='table';";
        Connection conn = database.getConnection();
        List<String> tables = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(sqlString)) {
            ResultSet resultSet = ps.executeQuery();
            while (resultSet.next()) {
                var tableName = resultSet.getString(1);
                // Matching is by substring, so a name such as x_summary_y is skipped too; every
                // other table in the database is checked.
                if (tableName != null && !tableName.isBlank() && !tableName.contains("_summary") && !tableName.contains("collection_name_mapping")) {
                    tables.add(tableName);
                }
            }
        }

        for (String tableName : tables) {
            sqlString = "SELECT COUNT(*) AS CNT FROM pragma_table_info(?) WHERE name='document_id_typed'";
            var hasColumn = false;
            try (PreparedStatement ps = conn.prepareStatement(sqlString)) {
                ps.setString(1, tableName);
                var resultSet = ps.executeQuery();
                if (resultSet.next()) {
                    var r = resultSet.getInt(1);
                    if (r > 0) {
                        hasColumn = true;
                    }
                }
            }
            if (!hasColumn) {
                // ALTER TABLE cannot bind a table name, so it is substituted; existing rows get
                // NULL in the new column.
                sqlString = "ALTER TABLE $table_name ADD COLUMN document_id_typed BLOB;".replace("$table_name", tableName);
                try (PreparedStatement ps = conn.prepareStatement(sqlString)) {
                    ps.execute();
                }
            }
        }
    }
}
