package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.export.NamedExportItem;

/**
 * Names a collection (or only a database, when the collection is null) on a connection by the
 * connection's id. A null connection id stands for "no collection". Two references are equal
 * when they name the same connection, database and collection, so they can key maps.
 */
public class CollectionRef {
    final UUID connectionId;
    final String database;
    final String collection;

    /**
     * An all-null reference has no connection id, so it stands for "no collection".
     */
    public CollectionRef() {
        this(null, null, null);
    }

    public CollectionRef(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * The reference as an export item, for the target pickers.
     */
    public NamedExportItem toNode() {
        return new TargetInfo(this);
    }

    /**
     * All fields are final, so the copy is equal to this one and has the same hash.
     */
    public CollectionRef copy() {
        return new CollectionRef(connectionId, database, collection);
    }

    /**
     * @return the namespace "database.collection", or the database alone when no collection is
     *         named.
     */
    public String getDisplayText() {
        if (collection == null) {
            // A missing database with no collection gives "", never "null".
            return database == null ? "" : database;
        }
        // For example, database "shop" with collection "orders" gives "shop.orders".
        return database + "." + collection;
    }

    /** The namespace with the database part in the qualifier style. */
    public StyledString getStyledDisplayText() {
        StyledString text = new StyledString();
        if (collection == null) {
            return text.append(database == null ? "" : database);
        }
        text.append(database + ".", StyledString.QUALIFIER_STYLER);
        return text.append(collection);
    }

    public Map toMap() {
        Map map = new HashMap();
        // The id is stored as text, and fromMap parses it back into a UUID.
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }

    public static CollectionRef fromMap(Map map) {
        if (map == null) {
            // A null map gives null, not the empty reference.
            return null;
        }
        String id = (String) map.get("connectionId");
        // A malformed id string makes UUID.fromString throw IllegalArgumentException.
        return new CollectionRef(id == null ? null : UUID.fromString(id), (String) map.get("database"),
                (String) map.get("collection"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CollectionRef)) {
            return false;
        }
        CollectionRef other = (CollectionRef) o;
        return Objects.equals(connectionId, other.connectionId) && Objects.equals(database, other.database)
                && Objects.equals(collection, other.collection);
    }

    @Override
    public int hashCode() {
        // This uses the same three fields as equals, so equal references hash alike as map keys.
        return Objects.hash(connectionId, database, collection);
    }

    @Override
    public String toString() {
        return getDisplayText();
    }
}
