package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerRefreshListener extends SelectionAdapter {
    final DocumentViewBase owner;

    OwnerRefreshListener(DocumentViewBase owner) {
        this.owner = owner;
    }

    /**
     * Selecting a page size makes the owner reload with that size.
     */
    public void widgetSelected(SelectionEvent e) {
        this.owner.onPageSizeChanged();
    }
}
