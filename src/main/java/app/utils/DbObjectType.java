/*
 * Lists the seven kinds of database object, from collections and views to SQL and map-reduce.
 */
package app.utils;

public enum DbObjectType {
    COLLECTION,
    COLLECTION_HISTORY,
    VIEW,
    GRID_FS,
    INDEX_MANAGER,
    SQL,
    MAP_REDUCE
}
