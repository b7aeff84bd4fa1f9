/*
 * Starts restoring documents from the tab when the attached widget is selected. The call goes
 * through DialogRunnable.runWithErrorDialog, with the tab's shell as parent.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.history.DialogRunnable;

class RunActionListener extends SelectionAdapter {
        final CollectionHistoryTab tab;

        RunActionListener(CollectionHistoryTab tab) {
            this.tab = tab;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            DialogRunnable.runWithErrorDialog(() -> this.tab.restoreDocuments(), this.tab.getShell());
        }
    }
