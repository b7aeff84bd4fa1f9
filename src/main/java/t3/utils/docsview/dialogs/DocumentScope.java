/*
 * Three ways to pick documents: search query results, all documents, or the selection.
 */
package t3.utils.docsview.dialogs;

public enum DocumentScope {
    SEARCH_QUERY, ALL, SELECTION;
}
