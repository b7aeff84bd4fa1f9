/*
 * Conflict-handling choices for a restore. Each choice carries the text shown to the user, and
 * toString returns that text so widgets that render values with toString display it.
 */
package app.collection.history.ui;

public enum ConflictResolution {
    OVERWRITE_EXISTING_DOCUMENTS("Overwrite existing documents"),
    SKIP_CONFLICTED_DOCUMENTS("Discard documents from Collection History"),
    ALWAYS_INSERT_AS_NEW_DOCUMENTS("Insert as new documents"),
    ABORT("Abort if _id already exists");
    private final String longDescription;

    ConflictResolution(String value) {
        this.longDescription = value;
    }

    public String toLongDescription() {
        return this.longDescription;
    }

    @Override
    public String toString() {
        return toLongDescription();
    }
}
