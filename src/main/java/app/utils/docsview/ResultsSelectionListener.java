/*
 * On each widget selection, opens the view's delete dialog and always passes false as its flag.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResultsSelectionListener extends SelectionAdapter {

    final DocumentViewBase view;

    ResultsSelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.openDeleteDialog(false);
    }
}
