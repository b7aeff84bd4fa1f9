package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerRefreshListener extends SelectionAdapter {
    final DocumentViewBase owner;

    OwnerRefreshListener(DocumentViewBase owner) {
        this.owner = owner;
    }

    /**
     * Shows or hides the visual query builder of the owner.
     */
    public void widgetSelected(SelectionEvent e) {
        this.owner.toggleVisualBuilder();
    }
}
