/*
 * Keeps one SQLite table that pairs each collection name with a random collection id and a derived
 * summary id. insert creates a pair, findByName and listAll read pairs back, and renameCollection
 * and deleteByName change or remove rows by name; createTable has to run before the others. The
 * connection comes from the provider and stays open, while each statement is closed after use.
 */
package app.storage.sqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Optional;

import org.apache.commons.lang3.RandomStringUtils;

import app.db.sqlite.ConnectionProvider;
import app.sync.changelog.CollectionColumn;
import app.sync.changelog.DocumentLocator;

public class CollectionNameMapping {

    /**
     * This fixed name is spliced into every statement here, and ActionTable.migrateSchema skips
     * tables whose names contain it.
     */
    public static final String tableName = "collection_name_mapping";

    private final ConnectionProvider mongo;

    public CollectionNameMapping(ConnectionProvider mongo) {
        this.mongo = mongo;
    }

    public Optional<DocumentLocator> findByName(String collectionName) throws SQLException {
        String sqlString = "SELECT collection_id, collection_summary_id FROM $table_name WHERE collection_name=?";
        sqlString = sqlString.replace("$table_name", tableName);

        try (PreparedStatement statement = mongo.getConnection().prepareStatement(sqlString)) {
            statement.setString(1, collectionName);
            ResultSet resultSet = statement.executeQuery();

            // Only the first row is read, so if a name has several rows the others are ignored;
            // the name passed in is reused rather than read back.
            if (resultSet.next()) {
                var collectionId = resultSet.getString(CollectionColumn.collectionId.getName());
                var summaryId = resultSet.getString(CollectionColumn.collectionSummaryId.getName());
                return Optional.of(new DocumentLocator(collectionName, collectionId, summaryId));
            }
        }

        return Optional.empty();
    }

    public void createTable() throws SQLException {
        // The columns have no unique constraint, so nothing here stops two rows with the same
        // collection name.
        String sqlString = "CREATE TABLE IF NOT EXISTS $table_name (collection_name TEXT, collection_id TEXT, collection_summary_id TEXT)";
        sqlString = sqlString.replace("$table_name", tableName);

        try(Statement statement = mongo.getConnection().createStatement()){
            statement.execute(sqlString);
        }
    }

    public void insert(String collectionName) throws SQLException {
        String sqlString = "INSERT INTO $table_name (collection_name, collection_id, collection_summary_id) VALUES(?, ?, ?)".replace("$table_name", tableName);
        try(PreparedStatement statement = mongo.getConnection().prepareStatement(sqlString)){
            // random(16, true, false) draws 16 letters and no digits; the summary id is that
            // string plus _summary, so abcdefghijklmnop gives abcdefghijklmnop_summary. Nothing
            // checks whether the name already has a row.
            String hexId = RandomStringUtils.random(16, true, false);
            statement.setString(1, collectionName);
            statement.setString(2, hexId);
            statement.setString(3, hexId + "_summary");
            statement.execute();
        }
    }

    public int renameCollection(String currentCollectionName, String newCollectionName) throws SQLException {
        String sql = "UPDATE $table_name SET collection_name=? WHERE collection_name=?".replace("$table_name", tableName);
        try (PreparedStatement statement = mongo.getConnection().prepareStatement(sql);) {
            statement.setString(1, newCollectionName);
            statement.setString(2, currentCollectionName);

            // Returns the number of rows renamed: 0 when no row has the current name, more than 1
            // when that name is duplicated.
            return statement.executeUpdate();
        }
    }

    public boolean hasTable() throws SQLException {
        // The constant name is written into the SQL literal, so no parameter is bound.
        String sqlString = "SELECT name FROM sqlite_schema WHERE type='table' AND name='$table_name';";
        sqlString = sqlString.replace("$table_name", tableName);

        try(Statement statement = mongo.getConnection().createStatement()){
            ResultSet resultSet = statement.executeQuery(sqlString);
            if(resultSet.next()){
                return resultSet.getString("name").equals(tableName);
            }
        }
        return false;
    }

    public HashSet<CollectionRecord> listAll() throws SQLException {
        String sqlQuery = "SELECT collection_name, collection_id, collection_summary_id FROM collection_name_mapping;";
        Connection connection = mongo.getConnection();
        // CollectionRecord equality uses only the name, so rows sharing a name collapse into one
        // entry, the first read, since HashSet.add keeps an existing equal element.
        HashSet<CollectionRecord> result = new HashSet<>();
        try (Statement statement = connection.createStatement()) {
            ResultSet resultSet = statement.executeQuery(sqlQuery);
            while (resultSet.next()) {
                var collectionName = resultSet.getString(CollectionColumn.collectionName.getName());
                var collectionId = resultSet.getString(CollectionColumn.collectionId.getName());
                var collectionSummaryId = resultSet.getString(CollectionColumn.collectionSummaryId.getName());
                result.add(new CollectionRecord(collectionName, collectionId, collectionSummaryId));
            }
        }

        return result;
    }

    public void deleteByName(String collectionName) throws SQLException {
        String sql = "DELETE FROM $table_name WHERE collection_name=?".replace("$table_name", tableName);
        try (PreparedStatement statement = mongo.getConnection().prepareStatement(sql)) {
            statement.setString(1, collectionName);

            // All rows with the name are removed and no count is returned, so deleting an unknown
            // name passes silently.
            statement.executeUpdate();
        }
    }

}
