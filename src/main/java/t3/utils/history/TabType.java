/*
 * Names the tabs that host query history and bookmark lists, each with a manager title and a tab
 * name. fromOrdinal maps an ordinal back to a constant and returns null outside the valid range.
 * getQueryType picks the noun used in labels.
 */
package t3.utils.history;

import app.utils.NamedItem;

public enum TabType {
    COLLECTION_TAB("Query history and query browser", "Collection"),
    INTELLI_SHELL("Script history and script browser", "IntelliShell"),
    SQL_TAB("Query history and query browser", "SQL"),
    AGGREGATION_EDITOR("Query history and query browser", "Aggregate"),
    BOOKMARK_MANAGER("Bookmark Manager", "Query Manager"),
    EXPORT_QUERY_TAB("Export query", "Export query"),
    EXPORT_AGGREGATION_TAB("Export aggregation", "Export aggregation"),
    MY_RESOURCES("My resources", "My queries"),
    SAVE_QUERY("Save Query", "Save Query");

    private final String managerTabTitle;
    private final String tabName;

    TabType(String managerTabTitle, String tabName) {
        this.managerTabTitle = managerTabTitle;
        this.tabName = tabName;
    }

    public String getManagerTabTitle() {
        return managerTabTitle;
    }

    public String getTabName() {
        return tabName;
    }

    public static TabType fromOrdinal(int ordinal) {
        TabType[] values = TabType.values();
        // Depends on declaration order: 0 gives COLLECTION_TAB, and 9 or -1 give null.
        return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : null;
    }

    public static NamedItem getQueryType(Object object) {
        // Accepts any object. Only INTELLI_SHELL yields script/scripts; everything else, including
        // null, gives query/queries, and each call creates a new NamedItem.
        return INTELLI_SHELL.equals(object) ?
            new NamedItem("script", "scripts") :
            new NamedItem("query", "queries");
    }
}
