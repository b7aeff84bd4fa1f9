/*
 * Names the four scopes of documents that an export can cover.
 */
package t3.utils.export.source;

public enum ExportScope {
    ENTIRE_COLLECTION,
    QUERY,
    QUERY_RESULTS,
    SELECTED_DOCS
}
