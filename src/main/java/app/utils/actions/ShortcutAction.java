package app.utils.actions;

/**
 * Returns true when the key was consumed and the event should stop.
 */
@FunctionalInterface
public interface ShortcutAction {

    boolean run();

    // The general undo/redo entries of the shortcut table, reachable under this name too.
    ShortcutAction2 GENERAL_UNDO = ShortcutAction2.GENERAL_UNDO;
    ShortcutAction2 GENERAL_REDO = ShortcutAction2.GENERAL_REDO;

}
