/*
 * Holds one tree column and, when that column header is selected, passes it to the tab's
 * sortByColumn. The selection event's contents are not used.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/** Updates the table order. */
class ColumnSortListener extends SelectionAdapter {

	final TreeColumn column;
	final IndexManagerTab owner;

	ColumnSortListener(IndexManagerTab owner, TreeColumn column) {

		this.owner = owner;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		owner.sortByColumn(column);
	}
}
