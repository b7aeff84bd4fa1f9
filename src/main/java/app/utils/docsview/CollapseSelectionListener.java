package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the documents as CSV when selected, passing true.
 */
class CollapseSelectionListener extends SelectionAdapter {

    final DocumentViewBase owner;

    CollapseSelectionListener(DocumentViewBase v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {

        this.owner.copyDocumentsAsCsv(true);

    }
}
