/*
 * Manages one two-column SQLite table of BLOB pairs, named by a constant, and lists the user
 * tables in the same database. insert writes a BlobPair as k and v, findFirst reads one back, and
 * clear empties the table while keeping it; createTable must run before any of these.
 */
package app.storage.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.db.sqlite.ConnectionProvider;
import app.sync.changelog.BlobPair;

public class KeyValueStore {

    public static final String tableName = "ektn";
    private final ConnectionProvider database;

    public KeyValueStore(ConnectionProvider database) {
        this.database = database;
    }

    /**
     * With no ORDER BY or WHERE, the row returned is whichever SQLite yields first; an empty table
     * gives Optional.empty.
     */
    public Optional<BlobPair> findFirst() throws SQLException {
        String sqlString = "SELECT k, v from $table_name".replace("$table_name", tableName);
        try(Statement statement = database.getConnection().createStatement()){
            ResultSet resultSet = statement.executeQuery(sqlString);
            if(resultSet.next()){
                var documentId = resultSet.getBytes(1);
                var change = resultSet.getBytes(2);
                return Optional.of(new BlobPair(documentId, change));
            }
        }
        return Optional.empty();
    }

    public int insert(BlobPair entry) throws SQLException {
        String sqlString = "INSERT INTO $table_name (k, v) VALUES(?,?)".replace("$table_name", tableName);
        // k takes the pair's document id and v its data, the order in which findFirst reads them
        // back by position.
        try (PreparedStatement statement = database.getConnection().prepareStatement(sqlString)) {
            statement.setBytes(1, entry.getDocumentId());
            statement.setBytes(2, entry.getData());
            // Returns the update count, which is 1 for this single-row insert.
            return statement.executeUpdate();
        }
    }

    public void createTable() throws SQLException {
        String sqlString = "CREATE TABLE IF NOT EXISTS $table_name (k BLOB, v BLOB)";
        sqlString = sqlString.replace("$table_name", tableName);

        try(Statement statement = database.getConnection().createStatement()){
            statement.execute(sqlString);
        }
    }

    public void clear() throws SQLException {
        String sqlString = "DELETE FROM $table_name".replace("$table_name", tableName);
        try(Statement statement = database.getConnection().createStatement()){
            statement.execute(sqlString);
        }
    }

    public List<String> listTableNames() throws SQLException {
        // SQLite's internal tables are left out by their sqlite_ prefix; this store's own table
        // and any others in the database are included.
        String sqlQuery = "SELECT name FROM sqlite_schema WHERE type ='table' AND name NOT LIKE 'sqlite_%'";
        List<String> result = new ArrayList<>();
        try (Statement statement = database.getConnection().createStatement()) {
            ResultSet resultSet = statement.executeQuery(sqlQuery);
            while (resultSet.next()) {
                result.add(resultSet.getString("name"));
            }
        }
        return result;
    }
}
