package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class SortColumnListener2 extends SelectionAdapter {

    final ColumnKey columnKey;
    final TreeColumn treeColumn;
    final ConnectionTreePanel owner;

    SortColumnListener2(ConnectionTreePanel owner, ColumnKey columnKey, TreeColumn treeColumn) {
        this.owner = owner;
        this.columnKey = columnKey;
        this.treeColumn = treeColumn;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        owner.sorter.sortBy(columnKey);
        owner.tree.setSortColumn(treeColumn);
        owner.tree.setSortDirection(owner.sorter.getDirection());
        owner.treeViewer.refresh();
        owner.applySort();
    }
}
