/*
 * Routes table events back to the owning ResultListPanel. A plain selection is handled with the
 * panel's listener, and a default selection, such as a double click or Enter, opens the item
 * through the sub tab.
 */
package t3.utils.history;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles table selection events
 *
 */
class ResultsSelectionAdapter extends SelectionAdapter {
    final ResultListPanel owner;

    ResultsSelectionAdapter(ResultListPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.handleSelection(event, owner.listener);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent event) {
        owner.openDefault();
    }
}
