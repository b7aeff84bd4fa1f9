/*
 * An action fired by a shortcut; returning true marks the key as handled.
 */
package app.utils.actions;

@FunctionalInterface
public interface ShortcutAction {

    boolean run();

}
