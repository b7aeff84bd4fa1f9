/*
 * Base for queries the shell reports back, holding the target database and collection.
 * fromDocument reads a document with type and data fields and builds a ShellQueryInfo for "find"
 * or an AggregateQuery for "aggregate"; any other type yields null. Values that must have a given
 * shape are read through getOrThrow, so a wrong type surfaces as an AuthException with a readable
 * message.
 */
package app.utils.shell;

import java.util.List;

import org.bson.Document;

import lombok.SneakyThrows;
import app.utils.ConversionException;
import app.utils.ThrowingSupplier;

public abstract class ShellQuery {
    private final String database;
    private final String collection;

    ShellQuery(String dbName, String collectionName) {
        this.database = dbName;
        this.collection = collectionName;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * Any exception from the getter, including a ClassCastException from a wrong type, is replaced
     * by an AuthException with the given message, and the original cause is not kept.
     */
    @SneakyThrows
    private static Object getOrThrow(ThrowingSupplier getter, String exceptionMessage) throws AuthException {
        try {
            return getter.get();
        } catch (Exception e) {
            throw new AuthException(exceptionMessage);
        }
    }

    public static ShellQuery fromDocument(Document queryData) throws AuthException, ConversionException {
        if (queryData == null) {
            return null;
        }
        ShellQuery result = null;
        if (queryData.get("type").equals("find")) {
            Document data = (Document) queryData.get("data");
            // The database and collection are read directly, and the other five values go through
            // getOrThrow. skip and limit are read as doubles and rounded to the nearest int, so
            // 10.4 becomes 10 and 10.5 becomes 11.
            result = new ShellQueryInfo(
                data.getString("database"),
                data.getString("collection"),
                (Document) getOrThrow(() -> (Document) data.get("query"), "Query's selection filter must be an object."),
                (Document) getOrThrow(() -> (Document) data.get("fields"), "Query's projection parameter must be an object."),
                (Document) getOrThrow(() -> (Document) data.get("sort"), "Query's sort parameter must be an object."),
                (Integer) getOrThrow(() -> (int) Math.round(data.getDouble("skip")), "The starting point of the result set ('skip') must be a number."),
                (Integer) getOrThrow(() -> (int) Math.round(data.getDouble("limit")), "The maximum number of returned results ('limit') must be a number.")
            );
            ((ShellQueryInfo) result).applyOptions(data);
        } else if (queryData.get("type").equals("aggregate")) {
            Document data = (Document) queryData.get("data");
            result = new AggregateQuery(
                (String) data.get("database"),
                (String) data.get("collection"),
                (List) getOrThrow(() -> data.getList("pipeline", Document.class), "Each element of the 'pipeline' array must be an object."),
                (Document) getOrThrow(() -> (Document) data.get("options"), "Aggregate options argument must be an object.")
            );
        }
        return result;
    }
}
