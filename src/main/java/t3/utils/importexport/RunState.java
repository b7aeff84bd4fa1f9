/*
 * Whether an operation is currently running or not.
 */
package t3.utils.importexport;

enum RunState {
    NOT_RUNNING,
    RUNNING;
}
