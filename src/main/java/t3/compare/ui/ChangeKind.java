package t3.compare.ui;

/**
 * Kind of change of a diff segment
 */
public enum ChangeKind {
        UNCHANGED,
        INSERTED,
        CHANGED,
        DELETED,
}
