/*
 * Lists three ways of adding fields, each carrying the user-facing text that getDescription
 * returns.
 */
package t3.eldanex.gui.migration2;

public enum FieldAddMode {

    NESTED_OBJECT("Add fields in a nested object"),
    SAME_LEVEL("Add fields on the same level"),
    DO_NOT_ADD("Do not add any fields yet");

    private final String description;

    FieldAddMode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
