/*
 * An ExportTarget subclass that only forwards its constructor, so it differs from its siblings
 * only by class.
 */
package t3.utils.export.model;

import java.util.UUID;

public class ExportTargetCollection extends ExportTarget {
    public ExportTargetCollection(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }
}
