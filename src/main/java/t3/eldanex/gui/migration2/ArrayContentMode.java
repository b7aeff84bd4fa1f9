/*
 * Lists the ways the content of each JSON array element can be built, each with the description
 * the array settings combo shows for it.
 */
package t3.eldanex.gui.migration2;

/** Режим содержимого элемента массива в JSON. */
public enum ArrayContentMode {
    OBJECT_WITH_AUTO_FIELDS("Object with a field per column"),
    EMPTY_OBJECT("Empty object"),
    FINAL_VALUE("Final value"),
    NO_CONTENT("No content yet");

    private final String description;

    ArrayContentMode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
