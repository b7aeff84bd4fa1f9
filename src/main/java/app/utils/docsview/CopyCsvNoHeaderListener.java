/*
 * On each selection, asks the owning document view to copy documents as CSV, passing false as the
 * only argument.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyCsvNoHeaderListener extends SelectionAdapter {

    final DocumentViewBase owner;

    CopyCsvNoHeaderListener(DocumentViewBase view) {
        this.owner = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.copyDocumentsAsCsv(false);
    }
}
