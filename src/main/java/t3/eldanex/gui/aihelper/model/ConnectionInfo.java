package t3.eldanex.gui.aihelper.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Immutable identity for a MongoDB connection, database, and collection.
 */
public class ConnectionInfo {
    private final UUID connectionId;
    private final String server;
    private final String database;
    private final String collection;

    public ConnectionInfo(UUID connectionId, String server, String database, String collection) {
        this.connectionId = connectionId;
        this.server = server;
        this.database = database;
        this.collection = collection;
    }

    /** Return the stable connection identifier. */
    public UUID getConnectionId() {
        return connectionId;
    }

    /** Return the display server label for this connection. */
    public String getServer() {
        return server;
    }

    /** Return the database name that owns the collection. */
    public String getDatabase() {
        return database;
    }

    /** Return the collection name. */
    public String getCollection() {
        return collection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof ConnectionInfo temp) {
            return Objects.equals(this.getConnectionId(), temp.getConnectionId())
                    && Objects.equals(this.getServer(), temp.getServer())
                    && Objects.equals(this.getDatabase(), temp.getDatabase())
                    && Objects.equals(this.getCollection(), temp.getCollection());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash covers the same four fields as equals.
        return Objects.hash(this.getConnectionId(), this.getServer(), this.getDatabase(), this.getCollection());
    }

    /** Convert this identity into the persisted map representation. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // A null connectionId throws here; fromMap expects a parsable UUID string and throws on
        // null or a malformed value.
        map.put("connectionId", connectionId.toString());
        map.put("server", server);
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }

    /** Rebuild a connection identity from the persisted map representation. */
    public static ConnectionInfo fromMap(Map<String, Object> map) {
        return new ConnectionInfo(
                UUID.fromString((String) map.get("connectionId")),
                (String) map.get("server"),
                (String) map.get("database"),
                (String) map.get("collection")
        );
    }
}
