/*
 * Kinds of export source, written by name() under the "type" key in toMap; isNotSaveable marks
 * ARRAY, CURSOR and DOCUMENTS.
 */
package t3.utils.export.source2;

import java.util.EnumSet;

public enum ExportNodeType {
    AGGREGATION_QUERY,
    ARRAY,
    COLLECTION,
    COLLECTIONS_NODE,
    CURSOR,
    DATABASE,
    DOCUMENTS,
    FIND_QUERY,
    GRID_FS_NODE,
    GRID_FS_BUCKET,
    SERVER,
    SYSTEM_COLLECTIONS_NODE,
    VIEWS_NODE;

    /**
     * The set is rebuilt on every call. The loop returns true on the first match, which gives the
     * same result as contains.
     */
    public boolean isNotSaveable() {
        EnumSet<ExportNodeType> notSaveableSources = EnumSet.of(
                ARRAY,
                CURSOR,
                DOCUMENTS
        );
        for (ExportNodeType nodeType : notSaveableSources) {
            if (nodeType == this) {
                return true;
            }
        }
        return false;
    }
}
