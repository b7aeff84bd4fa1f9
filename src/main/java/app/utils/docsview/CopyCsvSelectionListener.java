/*
 * Turns a widget selection into one call to the view's copyDocumentsAsCsv with the flag set to
 * true. The view does all the work.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the documents as CSV.
 */
class CopyCsvSelectionListener extends SelectionAdapter {

    final DocumentViewBase view;

    CopyCsvSelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copyDocumentsAsCsv(true);
    }
}
