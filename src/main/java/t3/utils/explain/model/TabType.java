/*
 * Kinds of host for an explain tab, each with a display name; QUERY_PROFILER gets the info header
 * and no planner notice.
 */
package t3.utils.explain.model;

public enum TabType {
	COLLECTION_TAB_BASE("Collection tab base"),
	RESULT_VIEW("Result view"),
	SQL_TAB("SQL tab"),
	AGGREGATION_TAB("Aggregate tab"),
	QUERY_PROFILER("Query profiler tab");
	
	private final String tabName;
	
	private TabType(String tabName) {
		this.tabName = tabName;
	}
	
	public String getTabName() {
		return tabName;
	}	
}
