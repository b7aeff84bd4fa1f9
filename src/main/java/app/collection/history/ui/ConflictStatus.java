/*
 * Conflict state of a row, starting undetermined before any check.
 */
package app.collection.history.ui;

public enum ConflictStatus {
    NOT_DEFINED,
    NO_CONFLICTS,
    CONFLICTS_EXIST
}
