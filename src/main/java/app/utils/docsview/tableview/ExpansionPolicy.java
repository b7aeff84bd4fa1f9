package app.utils.docsview.tableview;

/**
 * Decides whether a column of a table level shows its embedded fields as nested columns.
 */
@FunctionalInterface
public interface ExpansionPolicy {

	/**
	 * Asked per column of the given level; true nests its embedded fields.
	 */
	boolean allowsExpansion(DrillDownLevel table, Column column);
}
