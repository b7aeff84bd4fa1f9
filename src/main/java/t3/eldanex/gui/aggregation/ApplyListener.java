package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Does nothing unless the clipboard holds text; then pastes it as the query, relays out and saves in that order.
 */
class ApplyListener extends SelectionAdapter {

    final AggregationComposite owner;

    ApplyListener(AggregationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        boolean dirty = owner.canPasteQuery();
        if (dirty) {
            owner.pasteQuery();
            owner.refreshStageLayout();
            owner.saveOwnState();
        }
    }
}
