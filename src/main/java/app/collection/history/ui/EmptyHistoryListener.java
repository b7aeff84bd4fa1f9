/*
 * Menu action that empties the history of the tab reached through its owning menu listener.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmptyHistoryListener extends SelectionAdapter {
    final HistoryMenuListener menuListener;

    EmptyHistoryListener(HistoryMenuListener historyMenuListener) {
        this.menuListener = historyMenuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        menuListener.tab.emptyHistory();
    }
}
