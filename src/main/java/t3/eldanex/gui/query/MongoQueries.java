package t3.eldanex.gui.query;

import java.util.Optional;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import app.utils.connman.Connection3;

/**
 * Lookups of a collection on the server, by name, through listCollections; views count as
 * collections here.
 */
public final class MongoQueries {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private MongoQueries() {
    }

    /**
     * Whether the database of the connection holds a collection of the given name. A failing
     * server call throws; callers wrap it when they want a fallback.
     */
    public static boolean collectionExists(Connection3 connection, String databaseName, String collectionName) {
        return findCollection(connection.getDatabase(databaseName), collectionName).isPresent();
    }

    /**
     * The listCollections entry of the named collection, or empty when there is none.
     */
    public static Optional<Document> findCollection(MongoDatabase database, String collectionName) {
        // first() returns null when nothing matches, hence ofNullable; the name must match
        // exactly, including case.
        return Optional.ofNullable(database.listCollections().filter(Filters.eq("name", collectionName)).first());
    }
}
