/*
 * On selection, makes this row the parent panel's selected row, then refreshes the view so the
 * refresh sees the new selection.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectItemListener extends SelectionAdapter {
	final ConditionGroup row;
	SelectItemListener(ConditionGroup row) { this.row = row; }

	@Override
	public void widgetSelected(SelectionEvent event) {
		row.parentPanel.setSelectedRow(row);
		row.parentPanel.refreshView();
	}
}
