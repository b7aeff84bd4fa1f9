/*
 * Tab modes whose titles insert the query type's title into a pattern, for example a title "Find"
 * gives "Find history" and "Find browser".
 */
package t3.utils.history;

public enum ToolbarMode {
    HISTORY("%s history"),
    BOOKMARK("%s browser");

    private final String tabTitle;

    ToolbarMode(final String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public String getTabTitle(final TabType queryType) {
        return String.format(this.tabTitle, TabType.getQueryType(queryType).getTitle());
    }
}
