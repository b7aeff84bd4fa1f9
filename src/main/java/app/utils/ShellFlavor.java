package app.utils;

/**
 * The two shells autocomplete entries are written for: the legacy mongo shell and mongosh.
 */
public enum ShellFlavor {
    /**
     * Every value except MONGOSH selects the legacy shell bound in UndoListener.
     */
    MONGO,
    MONGOSH
}
