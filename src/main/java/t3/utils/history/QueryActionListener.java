package t3.utils.history;

import eldanex.gui.recent.HistoryItem;

/**
 * Callback to operate with other objects as events are triggered on a {@link ResultListPanel}
 */
public interface QueryActionListener {

    /**
     * Called when the table selection changes or the table has no items
     */
    void onSelectionChanged();

    /**
     * Called after a query is selected and the "open" action is triggered
     * @param HistoryItem {@link HistoryItem} instance which is loaded
     */
    void onQueryOpened(HistoryItem HistoryItem);

    /**
     * Called after a query is checked
     * @param HistoryItem {@link HistoryItem} instance which is checked
     */
    void onQueryChecked(HistoryItem HistoryItem, boolean isEditable);
}
