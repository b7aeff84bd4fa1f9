/*
 * Three target choices, SEARCH_QUERY, ALL and SELECTION, carrying no extra data.
 */
package t3.utils.docsview.dialogs;

public enum TargetSelection {
    SEARCH_QUERY,
    ALL,
    SELECTION
}
