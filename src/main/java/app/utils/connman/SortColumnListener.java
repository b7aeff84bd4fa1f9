/*
 * When a column header is clicked, toggles the sort for this column's key in the owning panel's
 * sort state. It then shows the column and direction as the tree's sort indicator, refreshes the
 * viewer so rows re-sort, and saves the state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class SortColumnListener extends SelectionAdapter {

    final ColumnKey columnKey;
    final TreeColumn treeColumn;
    final ConnectionTreePanel owner;

    SortColumnListener(ConnectionTreePanel owner, ColumnKey columnKey, TreeColumn treeColumn) {
        this.owner = owner;
        this.columnKey = columnKey;
        this.treeColumn = treeColumn;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        owner.sortState.toggleSort(columnKey);
        owner.tree.setSortColumn(treeColumn);
        // The direction is read after the toggle, so the indicator matches the new state.
        owner.tree.setSortDirection(owner.sortState.getSortDirection());
        owner.viewer.refresh();
        owner.saveSortState();
    }
}
