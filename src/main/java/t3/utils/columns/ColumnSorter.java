/*
 * Adds click-to-sort to a JFace table. The constructor hooks a listener on each column present at
 * that time and installs a comparator that calls back into compareRows, so columns added later get
 * no sort listener. A header click goes through handleColumnClick, which updates the table's sort
 * column and direction and then refreshes the viewer. The refresh re-sorts the rows through
 * compareRows, which applies the policy's comparison for the sort column index.
 */
package t3.utils.columns;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.widgets.SwtUtils;

public class ColumnSorter {
    private final TableViewer viewer;
    private final SortPolicy policy;

    public ColumnSorter(TableViewer viewer, SortPolicy policy) {
        this.viewer = viewer;
        this.policy = policy;

        hookSelectionListeners(viewer);
        viewer.setComparator(new SortComparator(this));
    }

    private void hookSelectionListeners(final TableViewer viewer) {
        final TableColumn[] columns = viewer.getTable().getColumns();
        for(TableColumn column : columns) {
            column.addSelectionListener(new SortColumnListener(this));
        }
    }

    private Integer indexOfColumn(TableColumn column) {
        // A null column maps to null rather than -1, and compareRows treats null as "no sort
        // column"; a column missing from its parent yields -1.
        return column == null ? null : Arrays.asList(column.getParent().getColumns()).indexOf(column);
    }

    final void handleColumnClick(TableColumn column) {
        Table table = column.getParent();

        // A column the policy rejects clears the sort column, after which compareRows returns 0
        // for every pair.
        if(!policy.isSortable(indexOfColumn(column))) {
            table.setSortColumn(null);
        } else if (column.equals(table.getSortColumn())) {
            // Clicking the current sort column again advances its direction: the stored direction
            // is mirrored for the platform, stepped with nextAlignment, and mirrored again before
            // it is stored.
            int direction = SwtUtils.mirrorAlignmentForPlatform(table.getSortDirection());
            table.setSortDirection(SwtUtils.mirrorAlignmentForPlatform(SwtUtils.nextAlignment(direction)));
        } else {
            table.setSortColumn(column);
            // A newly chosen column always starts from SWT.UP, mirrored for the platform.
            table.setSortDirection(SwtUtils.mirrorAlignmentForPlatform(SWT.UP));
        }

        // keep check states across refresh
        final TableItem[] items = table.getItems();
        // Check states are keyed by each item's data before the refresh and restored afterwards,
        // because the refresh can reorder items; if two items share equal data, toMap throws
        // IllegalStateException.
        final Map<Object, Boolean> checked =
                Arrays.stream(items)
                        .collect(Collectors.toMap(
                                TableItem::getData,
                                TableItem::getChecked
                        ));

        viewer.refresh();

        for(TableItem item : table.getItems()) {
            // Items whose data was not present before the refresh come back unchecked.
            item.setChecked(checked.getOrDefault(item.getData(), false));
        }
    }

    final int compareRows(Object row1, Object row2) {
        Table table = viewer.getTable();

        Integer columnIndex = indexOfColumn(table.getSortColumn());
        // With no sort column there is no ordering, so every pair compares equal.
        if (columnIndex == null) {
            return 0;
        }

        // The stored direction is mirrored back before the switch, undoing the mirroring that
        // handleColumnClick applied when it stored the direction.
        int direction = SwtUtils.mirrorAlignmentForPlatform(table.getSortDirection());

        switch (direction) {
            case SWT.UP:
                return policy.compare(columnIndex, row1, row2);

            case SWT.DOWN:
                // A descending sort negates the policy's result to reverse the order; for example,
                // 3 becomes -3.
                return -policy.compare(columnIndex, row1, row2);

            // Any other direction value, such as SWT.NONE, leaves every pair equal.
            default:
                return 0;
        }
    }
}
