/*
 * On selection, opens an InfoDialog titled Legend that lists NO_DIFF, DIFFERING, MATCH_FIELDS,
 * SOURCE_ONLY and TARGET_ONLY in that order.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.ui.ComparisonOutcome;
import t3.compare.ui.InfoDialog;

class LegendListener extends SelectionAdapter {

    final DocumentComparePanel owner;

    LegendListener(DocumentComparePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final InfoDialog dialog = new InfoDialog(owner.getShell(), "Legend",
                ComparisonOutcome.NO_DIFF, ComparisonOutcome.DIFFERING, ComparisonOutcome.MATCH_FIELDS,
                ComparisonOutcome.SOURCE_ONLY, ComparisonOutcome.TARGET_ONLY);
        dialog.open();
    }
}
