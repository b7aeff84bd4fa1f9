/*
 * Marks the documents selected in the comparison panel for insertion as new documents. The panel
 * draws cross connectors and keeps the selection marked on the left side only.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertAsNewListener extends SelectionAdapter {
        final ResolveConflictsDialog dialog;

        InsertAsNewListener(ResolveConflictsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            this.dialog.resultsView.drawCrossConnectors();
            this.dialog.resultsView.markSelectionLeftOnly();
        }
    }
