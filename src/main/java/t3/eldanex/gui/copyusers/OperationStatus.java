/*
 * Two-value outcome of an operation: Done or Failed.
 */
package t3.eldanex.gui.copyusers;

enum OperationStatus {
    Done,
    Failed
}
