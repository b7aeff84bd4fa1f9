package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Despite its name, this handler copies the documents as CSV and reloads nothing.
 */
class ReloadSelectionListener2 extends SelectionAdapter {

    final DocumentViewBase view;

    ReloadSelectionListener2(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copyDocumentsAsCsv(true);
    }
}
