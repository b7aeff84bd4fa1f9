package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Export... item of the results menu: opens the export wizard for the tab's query.
 */
class ReleaseSelectionListener extends SelectionAdapter {

    final CollectionQueryTab owner;

    ReleaseSelectionListener(CollectionQueryTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.export();

    }
}
