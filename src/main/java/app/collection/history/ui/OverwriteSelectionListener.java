/*
 * Marks the documents selected in the comparison panel to be overwritten from the history. The
 * panel draws arrow connectors and keeps the selection marked on the right side only.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OverwriteSelectionListener extends SelectionAdapter {
        final ResolveConflictsDialog dialog;

        OverwriteSelectionListener(ResolveConflictsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            this.dialog.resultsView.drawArrowConnectors();
            this.dialog.resultsView.markSelectionRightOnly();
        }
    }
