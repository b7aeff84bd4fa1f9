package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Does nothing unless there are unapplied edits; then applies, relays out and saves in that order.
 */
class ApplyListener extends SelectionAdapter {

    final AggregationComposite owner;

    ApplyListener(AggregationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        boolean dirty = owner.isDirty();
        if (dirty) {
            owner.applyAiHelperQuery();
            owner.refreshStageLayout();
            owner.saveOwnState();
        }
    }
}
