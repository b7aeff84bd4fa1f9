/*
 * Kinds of collection that a CollectionInfo can record in its type field.
 */
package t3.utils.connman.client;

public enum CollectionType {
    COLLECTION,
    TIMESERIES,
    VIEW,
    CLUSTERED_COLLECTION,
    OTHER
}
