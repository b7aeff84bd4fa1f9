/*
 * Keeps one summary row per capture action in SQLite tables, holding the action's time, row count,
 * total length, operation type and status. insertSummary adds a row only when its action_id is
 * absent, updateSummary rewrites the totals and status of that row, and readSummaries maps every
 * row back to an OperationRecord. Like DocumentStore, it pastes table names into the SQL text,
 * binds all values, closes its statements and leaves the provider's connection open. listTables
 * and dropTable let callers find and remove tables of any kind.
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

import app.capture.ActionType;
import app.capture.CaptureId;
import app.db.sqlite.ConnectionProvider;
import app.sync.changelog.ActionColumn;
import app.sync.changelog.OperationRecord;

public class SummaryStore {
    /** Suffix of summary table names */
    public static final String SUMMARY_SUFFIX = "_summary";
    private final ConnectionProvider connections;

    public SummaryStore(ConnectionProvider connections) {
        this.connections = connections;
    }

    /**
     * True only for a table, not a view or index, with exactly this name in sqlite_schema.
     */
    public boolean tableExists(String localTableName) throws SQLException {
        String SELECT_TABLE_NAME = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?;";

        Connection connection = connections.getConnection();
        try (PreparedStatement stm = connection.prepareStatement(SELECT_TABLE_NAME)) {
            stm.setString(1, localTableName);
            ResultSet resultSet = stm.executeQuery();
            if (resultSet.next()) {
                String name = resultSet.getString("name");
                return name.equals(localTableName);
            }
        }
        return false;
    }


    /**
     * Returns every row with no filtering, in no guaranteed order; an empty table gives an empty
     * list.
     */
    public List<OperationRecord> readSummaries(String tableName) throws SQLException {
        String SELECT_SUMMARY_TABLE_SQL = "SELECT action_id, time, count, total_length, " +
                "operation_type, operation_status FROM $table_name";

        SELECT_SUMMARY_TABLE_SQL = SELECT_SUMMARY_TABLE_SQL.replace("$table_name", tableName);

        List<OperationRecord> list = new ArrayList<>();
        Connection connection = connections.getConnection();
        try (Statement stm = connection.createStatement()) {
            ResultSet resultSet = stm.executeQuery(SELECT_SUMMARY_TABLE_SQL);
            while (resultSet.next()) {
                long imestampLong = resultSet.getLong(ActionColumn.actionId.getName());
                String timeString = resultSet.getString(ActionColumn.time.getName());
                int insertCount = resultSet.getInt(ActionColumn.count.getName());
                long totalLength = resultSet.getLong(ActionColumn.totalLength.getName());
                // operation_type is read as an integer id and mapped back through ActionType.from;
                // insertSummary writes it with getActionTypeId.
                int actionType = resultSet.getInt(ActionColumn.operationType.getName());
                String status = resultSet.getString(ActionColumn.operationStatus.getName());

                // The time text must be in LocalDateTime.toString form, as insertSummary writes
                // it.
                LocalDateTime time = LocalDateTime.parse(timeString);
                CaptureId locatorColumn = CaptureId.of(imestampLong);
                ActionType action = ActionType.from(actionType);
                OperationRecord doc = new OperationRecord(locatorColumn, time, insertCount, totalLength, action, status);
                list.add(doc);
            }
            return list;
        }
    }

    /**
     * Check-then-insert: returns 1 when a new row is added and 0 when a row with this action_id
     * already exists, so a repeated insert leaves the first row unchanged.
     */
    public int insertSummary(String tableName, OperationRecord doc) throws SQLException {
        boolean found = false;
        String SELECT_SUMMARY_TABLE_SQL = "SELECT COUNT(*) FROM $table_name WHERE action_id=?";
        String INSERT_SUMMARY_TABLE_SQL = "INSERT INTO $table_name " +
                "(action_id, time, count, total_length, operation_type, operation_status) " +
                "VALUES(?, ?, ?, ?, ?, ?)";

        SELECT_SUMMARY_TABLE_SQL = SELECT_SUMMARY_TABLE_SQL.replace("$table_name", tableName);
        INSERT_SUMMARY_TABLE_SQL = INSERT_SUMMARY_TABLE_SQL.replace("$table_name", tableName);

        Connection connection = connections.getConnection();

        try (PreparedStatement statement = connection.prepareStatement(SELECT_SUMMARY_TABLE_SQL)) {
            statement.setLong(1, doc.getColumn().getNanos());

            ResultSet resultSet = statement.executeQuery();
            // COUNT(*) yields one row even when nothing matches; found is true for any count above
            // zero, such as 1 or 2 existing rows.
            if (resultSet.next()) {
                int noRows = resultSet.getInt(1);
                found = noRows > 0;
            }
        }

        if (!found) {
            try (PreparedStatement statement = connection.prepareStatement(INSERT_SUMMARY_TABLE_SQL)) {
                statement.setLong(1, doc.getColumn().getNanos());
                statement.setString(2, doc.getTime().toString());
                statement.setInt(3, doc.getCount());
                statement.setLong(4, doc.getLength());
                statement.setInt(5, doc.getActionType().getActionTypeId());
                statement.setString(6, doc.getStatus());
                return statement.executeUpdate();
            }
        }
        return 0;
    }

    /**
     * Removes all summary rows of one capture id and returns how many were removed, 0 when none
     * existed.
     */
    public int deleteSummary(String tableName, CaptureId locator) throws SQLException {
        String DELETE_SUMMARY_TABLE_SQL = "DELETE FROM $table_name WHERE action_id=?";
        DELETE_SUMMARY_TABLE_SQL = DELETE_SUMMARY_TABLE_SQL.replace("$table_name", tableName);

        try (PreparedStatement statement = connections.getConnection().prepareStatement(DELETE_SUMMARY_TABLE_SQL)) {
            statement.setLong(1, locator.getNanos());
            return statement.executeUpdate();
        }
    }

    /**
     * Only count, total_length and operation_status change, while time and type stay as inserted;
     * returns the rows updated, 0 when no row has this action_id.
     */
    public int updateSummary(String tableName, OperationRecord doc) throws SQLException {
        String UPDATE_ACTION_TABLE_SQL = "UPDATE $table_name SET count=?, total_length=?, operation_status=? WHERE action_id=?";

        UPDATE_ACTION_TABLE_SQL = UPDATE_ACTION_TABLE_SQL.replace("$table_name", tableName);

        try (PreparedStatement statement = connections.getConnection().prepareStatement(UPDATE_ACTION_TABLE_SQL)) {
            statement.setInt(1, doc.getCount());
            statement.setLong(2, doc.getLength());
            statement.setString(3, doc.getStatus());
            statement.setLong(4, doc.getColumn().getNanos());
            return statement.executeUpdate();
        }
    }
    /**
     * Lists every user table, data and summary alike, skipping SQLite's internal tables.
     */
    public List<String> listTables() throws SQLException {
        String SELECT_TABLES_LIST = "SELECT name FROM sqlite_schema WHERE type ='table' AND name NOT LIKE 'sqlite_%'";

        List<String> tables = new ArrayList<>();
        Connection connection = connections.getConnection();

        try (Statement statement = connection.createStatement()) {
            ResultSet resultSet = statement.executeQuery(SELECT_TABLES_LIST);
            while (resultSet.next()) {
                String name = resultSet.getString("name");
                tables.add(name);
            }
        }
        return tables;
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

    /**
     * IF NOT EXISTS leaves an existing table and its columns untouched.
     */
    public void createTable(String tableName) throws SQLException {
        String CREATE_ACTION_TABLE_SQL =
                "CREATE TABLE IF NOT EXISTS $table_name (" +
                        "action_id INTEGER, " +
                        "time TEXT, " +
                        "count INTEGER, " +
                        "total_length INTEGER, " +
                        "operation_type TEXT, " +
                        "operation_status TEXT" +
                        ")";

        CREATE_ACTION_TABLE_SQL = CREATE_ACTION_TABLE_SQL.replace("$table_name", tableName);

        try (Statement statement = connections.getConnection().createStatement()) {
            statement.execute(CREATE_ACTION_TABLE_SQL);
        }
    }
}
