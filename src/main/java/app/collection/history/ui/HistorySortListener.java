package app.collection.history.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sorts the history table by the clicked column.
 */
class HistorySortListener extends SelectionAdapter {

    final CollectionHistoryTab tab;
    final TableViewerColumn column;
    final Comparator<ConflictRow> comparator;

    HistorySortListener(CollectionHistoryTab tab, TableViewerColumn column, Comparator<ConflictRow> comparator) {
        this.tab = tab;
        this.column = column;
        this.comparator = comparator;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every click passes the same column and comparator; the tab's sortByColumn decides what
        // repeated clicks do.
        tab.sortByColumn(column, comparator);
    }
}
