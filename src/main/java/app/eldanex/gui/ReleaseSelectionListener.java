package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Releases the tab's resources on selection.
 */
class ReleaseSelectionListener extends SelectionAdapter {

    final CollectionQueryTab owner;

    ReleaseSelectionListener(CollectionQueryTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.release();
    }
}
