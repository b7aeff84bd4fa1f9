package t3.eldanex.gui.reschema;

/**
 * State of a check box in a tree: a parent whose children are mixed is partially checked.
 */
public enum CheckState {
    /**
     * A leaf has no children to mix, so it is only CHECKED or UNCHECKED.
     */
    CHECKED, UNCHECKED, PARTIALLY_CHECKED
}
