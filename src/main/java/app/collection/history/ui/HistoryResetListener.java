/*
 * Removes the tab's selected history entry when the attached widget is selected; the event's
 * contents are never read.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HistoryResetListener extends SelectionAdapter {
        final CollectionHistoryTab tab;

        HistoryResetListener(CollectionHistoryTab tab) {
            this.tab = tab;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            this.tab.removeSelectedEntry();
        }
    }
