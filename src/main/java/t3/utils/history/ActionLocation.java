/*
 * Enumerates the places in the interface from which a query save or edit can start. Each constant
 * pairs a location label with a method label, and callers read them through the two getters.
 * Several location labels are shared, so only the pair identifies one constant.
 */
package t3.utils.history;

/**
 * Defines the actions for saving queries across dialogs
 */
public enum ActionLocation {
    NEW_QUERY_BUTTON("Query manager", "Toolbar new query button"),
    DUPLICATE_QUERY_BUTTON("Query manager", "Toolbar duplicate button"),
    NEW_QUERY_CONTEXT_MENU("Query manager", "Context menu"),
    /**
     * Saves started from a dialog's own button have no method label, so getMethod returns an empty
     * string for them.
     */
    QUERY_SAVE_BUTTON("Save query button", ""),
    QUERY_SAVE_AS_BUTTON("Save query as button", ""),
    QUERY_SAVE_UNSAVED_CHANGES("Save unsaved changes dialog", ""),
    QUERY_HISTORY_SAVE_BUTTON("Query history", "Save as query button"),
    QUERY_HISTORY_SAVE_MENU("Query history", "Context menu"),
    QUERIES_CONTEXT_MENU("Saved queries/Query manager", "Context menu"),
    QUERIES_QUICK_EDIT_BUTTON("Query manager", "Quick edit button"),
    QUERIES_EDIT_BUTTON("Saved queries", "Toolbar button"),
    KEYBOARD_SHORTCUT("Keyboard short", "keyboard shortcut"),
    QUICKSHARE_ACCEPT("My Resources tree", "Quick Share dialog");

    private final String location;
    private final String method;

    ActionLocation(String location, String method) {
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
