/*
 * Holds one menu entry: a display name, the Runnable it runs, and whether it is enabled.
 */
package t3.utils.operations.ui;

final class ActionEntry {
    public final String name;
    public final Runnable action;
    public final boolean enabled;

    public ActionEntry(String name, Runnable action, boolean enabled) {
        this.name = name;
        this.action = action;
        this.enabled = enabled;
    }

}
