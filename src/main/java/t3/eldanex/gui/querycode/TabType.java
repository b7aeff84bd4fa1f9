/*
 * Tabs that can host the code widget; getTabName gives the label logged as the tab in language
 * switch telemetry.
 */
package t3.eldanex.gui.querycode;

public enum TabType {
	COLLECTION_TAB("Collection tab"),
	INTELLI_SHELL("IntelliShell tab"),
	SQL_TAB("SQL tab"),
	AGGREGATION_EDITOR("Aggregate tab"),
	QUERY_PROFILER("Query profiler tab");
	
	private final String tabName;
	
	private TabType(String tabName) {
		this.tabName = tabName;
	}
	
	public String getTabName() {
		return tabName;
	}

}
