/*
 * A single callback with no arguments and no result, which callers invoke to run some action.
 */
package app.task.ui;

public interface TaskCallback {
    void execute();
}
