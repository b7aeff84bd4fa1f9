package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * This enum represents the type of action to perform to a masking tree node.
 */
public enum MaskingTreeAction
{
    /**
     * Edits the masking set on the selected node.
     */
    EDIT_MASKING,
    ADD_CHILD,
    ADD_SIBLING,
    REMOVE_MASKING,
    MOVE_UP,
    MOVE_DOWN
}
