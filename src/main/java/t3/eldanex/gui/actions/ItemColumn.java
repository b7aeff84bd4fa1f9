/*
 * Lists the columns of an item table with their header texts, and maps a header text back to the
 * name of its constant.
 */
package t3.eldanex.gui.actions;

import app.utils.NamedItem;

public enum ItemColumn {
    NAME("%s name"),
    STATUS("Status"),
    LAST_MODIFIED("Last modified"),
    LAST_MODIFIED_BY("Last modified by");

    final String description;

    private ItemColumn(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.getDescription((NamedItem) null);
    }

    /**
     * NAME's text holds a %s that is filled with the item's title, so a title "Query" gives "Query
     * name"; without an item the raw pattern is returned.
     */
    public String getDescription(NamedItem item) {
        return item != null ? String.format(this.description, item.getTitle()) : this.description;
    }

    /**
     * Any text that matches none of STATUS, LAST_MODIFIED or LAST_MODIFIED_BY, null included, maps
     * to "NAME".
     */
    public static String getFromName(String name) {
        if (STATUS.getDescription().equals(name)) {
            return STATUS.toString();
        } else if (LAST_MODIFIED.getDescription().equals(name)) {
            return LAST_MODIFIED.toString();
        } else {
            return !LAST_MODIFIED_BY.getDescription().equals(name) ? NAME.toString() : LAST_MODIFIED_BY.toString();
        }
    }
}
