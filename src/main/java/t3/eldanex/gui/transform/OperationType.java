package t3.eldanex.gui.transform;

/**
 * Operation kinds, each with a readable label; Operation.fromMap picks the subclass by constant
 * name.
 */
public enum OperationType {
    ADD("Add"),
    CHANGE_TYPE("Change type"),
    INSERT_RELATIONSHIP("Insert relationship"),
    EXTRACT_ARRAY("Extract array"),
    UNWIND("Unwind");

    public final String description;

    private OperationType(String description) {
        this.description = description;
    }
}
