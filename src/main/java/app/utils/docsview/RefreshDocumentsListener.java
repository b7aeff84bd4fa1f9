package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh button handler: each selection reloads the documents of the owning static view.
 */
class RefreshDocumentsListener extends SelectionAdapter {

    final StaticDocumentsView host;

    /**
     * Each selection, whatever its detail, reloads the held documents of this view and shows the
     * first page.
     */
    RefreshDocumentsListener(StaticDocumentsView host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.refreshDocuments();
    }

}
