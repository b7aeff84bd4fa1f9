package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts the multiple matches by their number of target documents.
 */
class TargetColumnSortListener extends SelectionAdapter {

	final ComparePanel owner;
	final TableColumn column;

	TargetColumnSortListener(ComparePanel owner, TableColumn column) {
		this.owner = owner;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every click sorts by this column, always passing false as the second argument.
		owner.sortByColumn(column, false);
	}
}
