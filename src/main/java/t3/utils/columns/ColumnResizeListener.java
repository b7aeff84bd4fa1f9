/*
 * Resize listener that copies the holder's current table column width into its column model each
 * time a resize event arrives.
 */
package t3.utils.columns;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;

import app.utils.Platform2;

class ColumnResizeListener extends ControlAdapter {
    final ColumnHolder column;
    final TableColumnsHost owner;

    ColumnResizeListener(TableColumnsHost owner, ColumnHolder column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void controlResized(ControlEvent ce) {
        // On Linux the width is copied only when the host has no columns or this column is not
        // last in display order, so the last displayed column's width is not written back.
        if (Platform2.isLinux()) {
            if (owner.getColumns().isEmpty() || !isLastColumn()) {
                column.column.setWidth(column.tableColumn.getWidth());
            }
        } else {
            column.column.setWidth(column.tableColumn.getWidth());
        }
    }

    private boolean isLastColumn() {
        final Table table = owner.table;
        // Takes the final entry of the display order and maps it to a column; for example, order
        // [2,0,1] on three columns selects table column 1.
        return table.getColumn(table.getColumnOrder()[table.getColumnCount() - 1]) == column.tableColumn;
    }
};
