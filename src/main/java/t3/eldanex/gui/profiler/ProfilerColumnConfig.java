/*
 * Identifies one of two profiler tables, either the group-by table or the results table.
 */
package t3.eldanex.gui.profiler;

public enum ProfilerColumnConfig {

	GROUP_BY_TABLE,
	RESULTS_TABLE

}
