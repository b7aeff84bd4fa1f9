/*
 * Selection listener bound to one tree column. A click asks the owning tab to sort the index tree
 * by that column, and the event details are ignored.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/** Update column sort order. */
class ColumnClickListener extends SelectionAdapter {

	final TreeColumn column;
	final IndexManagerTab owner;

	ColumnClickListener(IndexManagerTab owner, TreeColumn column) {

		this.owner = owner;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		owner.sortByColumn(column);
	}
}
