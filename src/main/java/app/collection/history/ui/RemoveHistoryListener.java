/*
 * Menu action that removes the tab's selected history entry, reaching the tab through its owning
 * menu listener.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveHistoryListener extends SelectionAdapter {
    final HistoryMenuListener menuListener;

    RemoveHistoryListener(HistoryMenuListener historyMenuListener) {
        this.menuListener = historyMenuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        menuListener.tab.removeSelectedEntry();
    }
}
