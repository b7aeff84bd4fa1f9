/*
 * Sorts conflict rows in the history table by delegating to a column comparator and negating its
 * result when the table sorts downward. For example, 3 becomes -3.
 */
package app.collection.history.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import t3.utils.widgets.SwtUtils;

class HistoryComparator extends ViewerComparator {

    final Comparator comparator;
    final CollectionHistoryTab tab;

    HistoryComparator(
            final CollectionHistoryTab tab,
            final Comparator comparator) {
        super();
        this.tab = tab;
        this.comparator = comparator;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        final ConflictRow entry1 = (ConflictRow) e1;
        final ConflictRow entry2 = (ConflictRow) e2;
        int result = comparator.compare(entry1, entry2);
        // The down direction is first mirrored for the platform before it is compared with the
        // table's current sort direction.
        if (tab.historyTable.getSortDirection() == SwtUtils.mirrorAlignmentForPlatform(SWT.DOWN)) {
            result = -result;
        }
        return result;
    }

}
