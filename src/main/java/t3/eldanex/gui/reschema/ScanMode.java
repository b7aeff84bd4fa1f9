/*
 * Scan modes that a source's fetchLimited switches on; for a collection source, FULL and
 * DO_NOT_SCAN both take the uncapped default branch.
 */
package t3.eldanex.gui.reschema;

public enum ScanMode {
    QUICK,
    FULL,
    FIRST,
    LAST,
    RANDOM,
    DO_NOT_SCAN
}
