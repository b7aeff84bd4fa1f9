/*
 * Refreshes the collection history tab whenever the widget it listens to is selected; the event's
 * contents are never read.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConflictRefreshListener extends SelectionAdapter {
        final CollectionHistoryTab tab;

        ConflictRefreshListener(CollectionHistoryTab tab) {
            this.tab = tab;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            this.tab.refresh();
        }
    }
