/*
 * Forwards each selection event from the widget it is attached to into the owning
 * LiveCollectionView's onChange, ignoring the event's details.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

    final LiveCollectionView owner;

    ActionSelectionListener(LiveCollectionView root) {
        this.owner = root;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.onChange();
    }
}
