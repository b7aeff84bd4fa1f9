/*
 * Immutable value naming a collection by connection id, database and collection, any of which may
 * be null. equals and hashCode compare all three with null-tolerant Objects methods, so instances
 * work as map keys. toMap drops null parts and fromMap turns absent keys back into null, so a
 * saved and reloaded reference stays equal to the original.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection4;

public final class CollectionReference {
   private final UUID connectionId;
   private final String database, collection;

   /**
    * Private, so instances come only from of or fromMap.
    */
   private CollectionReference(UUID connectionId, String database, String collection) {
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

   @Override
   public String toString() {
      // The display name is fetched on each call, so the text follows changes in the connection
      // manager. For database "shop", collection "orders" and an id with no saved connection, the
      // result is "shop.orders@<Connection not found>".
      Connection4 conn = ConnectionManager2.getInstance().findConnection2(getConnectionId());
      return String.format("%s.%s@%s", getDatabase(), getCollection(), conn == null ? "<Connection not found>" : conn.getDisplayName());
   }

   public static CollectionReference of(UUID connectionId, String database, String collection) {
      return new CollectionReference(connectionId, database, collection);
   }

   @Override
   public int hashCode() {
      return Objects.hash(getConnectionId(), getDatabase(), getCollection());
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof CollectionReference &&
         Objects.equals(getConnectionId(), ((CollectionReference) other).getConnectionId()) &&
         Objects.equals(getDatabase(), ((CollectionReference) other).getDatabase()) &&
         Objects.equals(getCollection(), ((CollectionReference) other).getCollection());
   }

   public Map toMap() {
      Map result = new HashMap<>();
      if(getConnectionId() != null)
         result.put("connectionUUID", getConnectionId().toString());
      if(getDatabase() != null)
         result.put("database", getDatabase());
      if(getCollection() != null)
         result.put("collection", getCollection());
      return result;
   }

   public static CollectionReference fromMap(Map map) {
      // A connectionUUID that is present must be a valid UUID string, or UUID.fromString throws
      // IllegalArgumentException.
      return of(
         map.get("connectionUUID") != null ? UUID.fromString((String) map.get("connectionUUID")) : null,
         (String) map.get("database"),
         (String) map.get("collection")
      );
   }

}
