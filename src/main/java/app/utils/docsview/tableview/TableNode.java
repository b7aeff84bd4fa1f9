package app.utils.docsview.tableview;

import java.util.List;

import t3.utils.widgets.Marker;

public interface TableNode {
	TableColumn2 getColumnSpec();
	/**
	 * Takes a list previously returned by getChildren, as TableHolder saves and restores it.
	 */
	void restoreChildren(List children);
	List getChildren();
	Marker getExpansionState();
	void applyExpansionState(Marker state);
}
