/*
 * Forwards a selection on a table column header to the owning sorter, passing the clicked SWT
 * column; the event's widget must be a TableColumn for the cast to succeed.
 */
package t3.utils.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class SortColumnListener extends SelectionAdapter {
	final ColumnSorter owner;

	SortColumnListener(ColumnSorter owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.handleColumnClick((TableColumn) event.widget);
	}
}
