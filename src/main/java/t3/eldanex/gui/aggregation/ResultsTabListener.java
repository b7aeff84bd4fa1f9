/*
 * When the results tab is selected, it becomes the owner's focus area; actions are then refreshed
 * and state saved, so the saved state already includes the new focus area.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;

class ResultsTabListener extends SelectionAdapter {

    final AggregationComposite owner;

    ResultsTabListener(AggregationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.focusArea = FocusArea.RESULTS_TAB;
        owner.refreshActions();
        owner.saveOwnState();
    }
}
