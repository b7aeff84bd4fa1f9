/*
 * Names four document scopes that a selection can cover.
 */
package t3.utils.export.source;

public enum SelectionScope {
   ENTIRE_COLLECTION,
   CURRENT_QUERY,
   CURRENT_QUERY_RESULT,
   SELECTED_DOCUMENTS
}
