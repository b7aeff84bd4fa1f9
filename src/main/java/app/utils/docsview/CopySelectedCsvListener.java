/*
 * Ties a widget's selection to the owning view: every selection runs the owner's CSV copy, passing
 * true as its only argument.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedCsvListener extends SelectionAdapter {

    final DocumentViewBase owner;

    CopySelectedCsvListener(DocumentViewBase v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {

        this.owner.copyDocumentsAsCsv(true);

    }
}
