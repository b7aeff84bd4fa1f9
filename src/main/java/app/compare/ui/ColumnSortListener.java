package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

import app.compare.FieldMatchRule;
import t3.utils.widgets.SwtUtils;

/**
 * Handles column header clicks: sorts by a newly chosen column, or cycles the
 * sort direction of the current one until sorting is switched off.
 */
class ColumnSortListener extends SelectionAdapter {

    ColumnSortListener(ComparePanel owner, TableColumn c, FieldMatchRule rule) {
        this.owner = owner;
        this.column = c;
        this.comparatorSource = rule;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        // A new column starts ascending; selecting the same column again steps through directions
        // until none.
        if (owner.sortColumn != column) {
            owner.sortColumn = column;
            // Directions go through the platform mirroring on both writing and reading, so the
            // comparison compares mirrored values.
            owner.table.setSortDirection(SwtUtils.mirrorAlignmentForPlatform(SWT.UP));
            owner.table.setSortColumn(column);
            owner.viewer.setComparator(new RowComparator(this));
        } else {
            // advance to the next sort direction; none clears the sorting
            int direction = SwtUtils.mirrorAlignmentForPlatform(owner.table.getSortDirection());
            int next = SwtUtils.nextAlignment(direction);
            owner.table.setSortDirection(SwtUtils.mirrorAlignmentForPlatform(next));
            // When the cycle reaches none, the column, comparator and stored sort column are all
            // cleared, so the next click starts fresh.
            if (owner.table.getSortDirection()==SwtUtils.mirrorAlignmentForPlatform(SWT.NONE)) {
                owner.table.setSortColumn(null);
                owner.viewer.setComparator(null);
                owner.sortColumn = null;
            }
        }
        // Refresh runs in both branches so the rows reorder at once.
        owner.viewer.refresh();
    }

    final ComparePanel owner;
    final TableColumn column; // column to be sorted
    final FieldMatchRule comparatorSource;
}
