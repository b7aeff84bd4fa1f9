package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Every selection on the attached widget calls the controller's onRemoveDocument.
 */
class TableActionSelectionAdapter extends SelectionAdapter {

    final DocumentViewBase controller;

    TableActionSelectionAdapter(DocumentViewBase controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.onRemoveDocument();
    }
}
