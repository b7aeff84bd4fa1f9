/*
 * Handles a column action. If the column is hidden, the action toggles its visibility through the
 * owner and does not sort. Otherwise the data source is re-sorted by this column's name, and the
 * result is handed to the host.
 */
package app.utils.docsview.tableview;

import java.util.Objects;

import app.utils.docsview.DocsTableViewState;
import t3.utils.columns.ColumnListener;
import t3.utils.columns.ColumnModel;

class SortToggleAction implements ColumnListener {
	final DocsTableView owner;
	final DocsTableViewState viewState;
	final Column columnRef;
	final ColumnModel sortable;
	SortToggleAction(DocsTableView owner, DocsTableViewState viewState, Column col, ColumnModel sortable) {
		this.owner = owner;
		this.viewState = viewState;
		columnRef = col;
		this.sortable = sortable;
	}
	
	@Override
	public void onAction() {
		if (viewState.isHidden(columnRef)) {
			owner.toggleColumnVisibility(sortable, columnRef);
			return;
		}
		// Clicking the current sort column again moves on to the next sort order.
		SortOrder order = SortOrder.Ascending;
		// Columns are matched by name. A click on the column that is already selected cycles the
		// order from Ascending to Descending to Natural. Any other column starts at Ascending.
		if (Objects.equals(sortable.getName(), owner.dataSource.findSelectedColumn().map(c -> c.getName()).orElse(null))) {
			switch (owner.dataSource.getSettings().getSortOrder()) {
				case Ascending:
					order = SortOrder.Descending;
					break;
				case Descending:
					order = SortOrder.Natural;
					break;
				// Natural, or any other order, goes back to Ascending.
				default:
					order = SortOrder.Ascending;
			}
		}
		owner.docsViewHost.applyTableData(owner.dataSource.sortedByName(sortable.getName(), order));
	}
}
