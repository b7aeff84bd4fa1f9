/*
 * Column label provider that shows a conflict row's document count with US digit grouping, for
 * example 1234567 as "1,234,567".
 */
package app.collection.history.ui;

import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class CountLabelProvider extends ColumnLabelProvider {

    final CollectionHistoryTab tab;

    CountLabelProvider(final CollectionHistoryTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public String getText(Object o) {
        ConflictRow conflictRow = (ConflictRow) o;
        long count = conflictRow.document.getCount();
        return NumberFormat.getNumberInstance(Locale.US).format(count);
    }
}
