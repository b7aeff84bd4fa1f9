/*
 * Forwards each widget selection to the view's onAddField method, ignores the event details and
 * keeps no other state.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {

    final DocumentViewBase view;

    ExportSelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.onAddField();
    }
}
