/*
 * An ExportTarget that can test itself against a WholeCollectionSource and can be loaded from maps
 * that use either collection-name key.
 */
package t3.utils.export.model;

import java.util.Map;
import java.util.UUID;

import t3.utils.export.source2.WholeCollectionSource;

public class ExportTargetDatabase extends ExportTarget {
    public ExportTargetDatabase(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }

    public boolean matches(WholeCollectionSource source) {
        // All three values must match; the own fields must be non-null because equals is invoked
        // on them.
        return this.connectionId.equals(source.getConnectionId()) && this.databaseName.equals(source.getDatabaseName()) &&
                this.collectionName.equals(source.getCollectionName());
    }

    public static ExportTargetDatabase fromMap13(Map map) {
        UUID connectionId = UUID.fromString((String) map.get("connectionId"));
        String databaseName = (String) map.get("databaseName");
        // Prefers "collectionName" and falls back to "selectionName", the key ExportTarget.toMap
        // writes.
        String collectionName = map.containsKey("collectionName") ? (String) map.get("collectionName") : (String) map.get("selectionName");
        return new ExportTargetDatabase(connectionId, databaseName, collectionName);
    }
}
