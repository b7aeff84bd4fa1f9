/*
 * Supplies the text for a date column: the result list formats the timestamp of any HistoryItem,
 * and any other element gets an empty string.
 */
package t3.utils.history;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import eldanex.gui.recent.HistoryItem;

class HistoryLabelProvider extends ColumnLabelProvider {
    final ResultListPanel resultList;

    HistoryLabelProvider(final ResultListPanel resultList) {
        this.resultList = resultList;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof HistoryItem) {
            HistoryItem item = (HistoryItem) element;
            return resultList.formatDate(item.getTimestamp());
        }
        return "";
    }
}
