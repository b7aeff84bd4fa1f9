/*
 * Holds the application-wide ShortcutTable as an enum singleton, created once when the enum is
 * initialised.
 */
package app.utils.actions;

public enum ShortcutRegistry {
    INSTANCE(new ShortcutTable());

    private final ShortcutTable shortcutTable;

    ShortcutRegistry(ShortcutTable table) {
        shortcutTable = table;
    }

    public ShortcutTable getShortcutTable() {
        return shortcutTable;
    }
}
