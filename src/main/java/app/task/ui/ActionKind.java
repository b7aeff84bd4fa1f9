/*
 * Four task actions, each holding a lowercase display label.
 */
package app.task.ui;

public enum ActionKind {
    SAVE("save"),
    EXECUTE("execute"),
    RUN("run"),
    RUN_SELECTION("run selection");

    String string;

    ActionKind(String label) {
        this.string = label;
    }
}
