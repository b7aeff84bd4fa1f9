/*
 * Labels for each UI place and action from which a query can be loaded, each as a location paired
 * with an action name.
 */
package t3.utils.history;

/**
 * UI locations and methods from which a query can be loaded.
 */
public enum BookmarkOrigin {
    /**
     * The method text is empty here, so getMethod returns "" for this origin rather than null.
     */
    LOAD_QUERY_BUTTON( "Load query button", ""),
    QUERY_HISTORY_LOAD_BUTTON("Query history and query browser", "Load button"),
    QUERY_HISTORY_DOUBLE_CLICK("Query history and query browser", "Double click"),
    MY_QUERIES_CONTEXT_MENU("My queries sidebar", "Context menu"),
    MY_QUERIES_DOUBLE_CLICK("My queries sidebar", "Double click"),
    QUERY_MANAGER_CONTEXT_MENU("Query manager", "Context menu"),
    QUERY_MANAGER_DOUBLE_CLICK("Query manager", "Double click"),
    QUERY_MANAGER_TOOLBAR("Query manager", "Toolbar button"),
    KEYBOARD_SHORTCUT("Keyboard short", "keyboard shortcut");
    private final String location;
    private final String method;

    BookmarkOrigin(final String location, final String method) {
        this.location = location;
        this.method = method;
    }

    public String getLocation() {
        return location;
    }

    public String getMethod() {
        return method;
    }
}
