/*
 * Marks the documents selected in the comparison panel to be skipped. The panel draws dot
 * connectors and marks the selection as shared.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipListener extends SelectionAdapter {
        final ResolveConflictsDialog dialog;

        SkipListener(ResolveConflictsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            this.dialog.resultsView.drawDotConnectors();
            this.dialog.resultsView.markSelectionShared();
        }
    }
