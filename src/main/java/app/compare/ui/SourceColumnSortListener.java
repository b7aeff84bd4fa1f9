package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts the multiple matches by their number of source documents.
 */
class SourceColumnSortListener extends SelectionAdapter {

	final ComparePanel owner;
	final TableColumn column;

	SourceColumnSortListener(ComparePanel owner, TableColumn column) {
		this.owner = owner;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Passes true for the source column; sortByColumn does the sorting.
		owner.sortByColumn(column, true);
	}
}
