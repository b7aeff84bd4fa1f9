package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

/**
 * an enumeration to convey the edit mode to the field masking dialog.
 */
public enum EditMode {
    /** edit mode indicates an edit operation. **/
    EDIT,
    /** add child indicates the adding of a new mask rule at the deeper hierarchy level. **/
    ADD_CHILD,
    /** add sibling indicates the adding of a new mask rule at the same hierarchy level. **/
    ADD_SIBLING
}
