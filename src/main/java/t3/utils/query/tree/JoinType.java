package t3.utils.query.tree;

/**
 * Enumerates the types of SQL JOIN actions
 */
public enum JoinType {
    /**
     * CROSS is the only type that may be given without an ON expression.
     */
    CROSS,
    INNER,
    LEFT
}
