/*
 * Enumerates the kinds of edit that a document change can represent.
 */
package app.utils.docsview;

public enum ChangeKind {
    FIELD_REMOVED,
    VALUE_EDITED,
    FIELD_RENAMED,
    KEY_ADDED,
    NEW_VALUE_ADDED,
    ELEMENT_REMOVED,
    ELEMENT_ADDED
}
