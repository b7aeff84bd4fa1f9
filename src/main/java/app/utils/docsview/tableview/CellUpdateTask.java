/*
 * Listener that, when a table column's width changes, syncs the widget's column width and header
 * text with the view state and then asks the host to reapply the table data. Hidden columns get a
 * blank header and skip the reapply.
 */
package app.utils.docsview.tableview;

import t3.utils.columns.ColumnListener;
import t3.utils.columns.ColumnModel;
import t3.utils.datefilter.StringEscaper;
import t3.utils.widgets.SwtUtils;
import app.utils.docsview.DocsTableViewState;

class CellUpdateTask implements ColumnListener {

    final ColumnModel cell;
    final DocsTableViewState state;
    final Column column;
    final int columnIndex;
    final DocsTableView owner;

    CellUpdateTask(DocsTableView owner, ColumnModel cell, DocsTableViewState state, Column column, int index) {
        this.owner = owner;
        this.cell = cell;
        this.state = state;
        this.column = column;
        this.columnIndex = index;
    }

    @Override
    public void onWidthChanged() {
        // The position is found by looking up the cell model in the control, not by using
        // columnIndex.
        int index = owner.tableControl.indexOf(cell);
        owner.tableControl.setColumnWidth(index, cell.getWidth());

        if (state.isHidden(column)) {
            if (cell.getWidth() != columnIndex) {
                cell.setWidth(columnIndex);
                owner.tableControl.updateColumn(cell);
            }
            cell.setText("");
            return;
        }

        String columnName = StringEscaper.JAVA_ESCAPER.escape(column.getName());
        // Expanded columns get a bullet prefix in the header, e.g. "• address".
        if(state.isExpanded(owner.dataSource, column)) {
            columnName = "\u2022 " + columnName;
        }

        cell.setText(columnName);
        state.setWidth(column, cell.getWidth());

        // The reapply is skipped when there is no data source or the host widget is disposed or
        // null.
        SwtUtils.runIfNotPending(owner.docsViewHost, () -> {
            if (owner.dataSource == null) {
                return;
            }
            if (SwtUtils.isWidgetDisposedOrNull(owner.docsViewHost)) {
                return;
            }
            owner.docsViewHost.applyTableData(owner.dataSource);
        });
    }
}
