package app.utils.docsview.tableview;

/**
 * Decides whether a column of a table level can be sorted by.
 */
@FunctionalInterface
public interface SortPolicy {

	/**
	 * Asked per column of the given level; false keeps that column from being sorted by.
	 */
	boolean isSortable(DrillDownLevel table, Column column);
}
