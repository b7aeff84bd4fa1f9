/*
 * On each selection, refreshes the controller right away and then moves it to the next page, in
 * that order.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAndCloseSelectionAdapter extends SelectionAdapter {

    final DocumentViewBase controller;

    RefreshAndCloseSelectionAdapter(DocumentViewBase controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.refreshNow();
        controller.gotoNextPage();
    }
   
   
}
