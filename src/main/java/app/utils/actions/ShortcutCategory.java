/*
 * Defines a tree of shortcut groups for display, where each constant may point to a parent and
 * carries a label. The indentation of the constants is only visual: the parent argument alone
 * builds the tree, and a parent must be declared above its children.
 */
package app.utils.actions;

import java.util.ArrayList;
import java.util.List;

public enum ShortcutCategory {
    MAIN_MENU("Main menu"),
        MAIN_MENU_FILE(MAIN_MENU, "File"),
            MAIN_MENU_FILE_LOAD(MAIN_MENU_FILE, "Load"),
            MAIN_MENU_FILE_SAVE(MAIN_MENU_FILE, "Save"),
        MAIN_MENU_TASK(MAIN_MENU, "Task"),
        MAIN_MENU_EDIT(MAIN_MENU, "Edit"),
        MAIN_MENU_DATABASE(MAIN_MENU, "Database"),
        MAIN_MENU_COLLECTION(MAIN_MENU, "Collection"),
        MAIN_MENU_INDEX(MAIN_MENU, "Index"),
        MAIN_MENU_DOCUMENT(MAIN_MENU, "Document"),
        MAIN_MENU_GRIDFS(MAIN_MENU, "GridFS"),
        MAIN_MENU_VIEW(MAIN_MENU, "View"),

    GENERAL("General actions"),
    QUICK_CONNECT("Quick connect"),
    CONNECTION_TREE("Connection tree"),
    CODE_EDITORS("Code editors"),
    RESULT_VIEWS("Result views"),
    FIND_REPLACE("Find & replace"),
    HISTORY_BOOKMARK_MANAGER("History & bookmark manager"),
    INTELLISHELL("IntelliShell"),
    SQL("SQL tab"),
    AGGREGATION("Aggregation editor"),
    COMPARE_AND_SYNC("Compare & sync"),
    TASKS("Tasks"),
    EXPORT("Export"),
    DATA_MASKING("Data masking"),
    MIGRATION_TO_SQL("MongoDB → SQL Migration"),
    STORED_FUNCTIONS("Stored functions tab"),
    SESSION_RESTORE("Session restore"),

    COLLECTION("Collection tab"),
    GLOBAL_QUERY_MANAGER("Query manager tab"),
    INDEX_MANAGER("Index manager tab");


    private final ShortcutCategory parent;
    private final String displayString;


    ShortcutCategory(String displayString) {
        this.parent = null;
        this.displayString = displayString;
    }

    ShortcutCategory(ShortcutCategory parent, String displayString) {
        this.parent = parent;
        this.displayString = displayString;
    }

    public ShortcutCategory getParent() {
        return parent;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * Walks up the parent chain: MAIN_MENU_FILE_LOAD is a child of MAIN_MENU_FILE and of
     * MAIN_MENU, but MAIN_MENU is not a child of MAIN_MENU_FILE.
     */
    public boolean equalsOrIsChildOf(ShortcutCategory category) {
        if (category == this) return true;
        if (parent == null) return false;
        return parent.equalsOrIsChildOf(category);
    }

    /**
     * Returns a new list from the root down to this constant, e.g. MAIN_MENU_FILE_SAVE gives
     * [MAIN_MENU, MAIN_MENU_FILE, MAIN_MENU_FILE_SAVE], and a root gives a one-element list.
     */
    public List<ShortcutCategory> getPath() {
        List<ShortcutCategory> path;

        if (parent == null)
            path = new ArrayList<>();
        else
            path = parent.getPath();

        path.add(this);
        return path;
    }
}
