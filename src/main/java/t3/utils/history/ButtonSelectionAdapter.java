/*
 * Collapses the owning query history panel each time the widget it is added to fires a selection.
 */
package t3.utils.history;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionAdapter extends SelectionAdapter {
    final QueryHistoryPanel owner;

    ButtonSelectionAdapter(QueryHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.collapse();
    }
}
