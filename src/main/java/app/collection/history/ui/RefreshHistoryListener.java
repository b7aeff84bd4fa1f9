/*
 * Button listener that runs the tab's emptyHistory, the same call the Empty history menu entry
 * makes.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshHistoryListener extends SelectionAdapter {

    final CollectionHistoryTab tab;

    RefreshHistoryListener(final CollectionHistoryTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        tab.emptyHistory();
    }
}
