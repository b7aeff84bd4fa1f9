/*
 * Opens an information dialog titled "Legend" over the resolve dialog. It lists five comparison
 * outcomes: no difference, differing, matching fields, source only and target only.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.ui.ComparisonOutcome;
import t3.compare.ui.InfoDialog;

class ShowLegendListener extends SelectionAdapter {
        final ResolveConflictsDialog dialog;

        ShowLegendListener(ResolveConflictsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            InfoDialog infoDialog = new InfoDialog(this.dialog.getShell(), "Legend", new ComparisonOutcome[] {ComparisonOutcome.NO_DIFF, ComparisonOutcome.DIFFERING, ComparisonOutcome.MATCH_FIELDS, ComparisonOutcome.SOURCE_ONLY, ComparisonOutcome.TARGET_ONLY });

            infoDialog.open();
        }
    }
