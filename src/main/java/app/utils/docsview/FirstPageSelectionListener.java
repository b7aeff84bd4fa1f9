/*
 * On selection, moves the view to its first page: it refreshes first, then requests offset zero
 * with the view's current page size.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstPageSelectionListener extends SelectionAdapter {

    final DocumentViewBase view;

    FirstPageSelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.refreshNow();
        view.changePage(0, view.pageSize);
    }
}
