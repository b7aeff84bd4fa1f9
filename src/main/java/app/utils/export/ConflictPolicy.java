/*
 * Lists the ways to handle documents whose _id collides with existing data. Each constant carries
 * a readable description, which toString returns, so printing a constant shows that text.
 */
package app.utils.export;

public enum ConflictPolicy {
    INSERT_WITH_NEW_ID_ON_CLASH("Insert with new _id if _id exists"),
    OVERWRITE_EXISTING("Overwrite documents with same _id"),
    SKIP("Skip documents with existing _id"),
    ALWAYS_INSERT_WITH_NEW_ID("Always insert with new _id"),
    DROP_EXISTING_COLLECTION("Drop collection first if it already exists"),
    CLEAR_EXISTING_COLLECTION("Clear collection first if it already exists"),
    ABORT("Abort if _id already exists");

    private final String longDescription;

    ConflictPolicy(String longDescription) {
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }

    /**
     * Returns the description instead of the constant name, so code that needs the identifier must
     * use name().
     */
    @Override
    public String toString() {
        return toLongDescription();
    }
}
