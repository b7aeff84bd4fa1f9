/*
 * Forwards each widget selection to the view's onAddFieldDialog and keeps no state of its own
 * beyond the view reference.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectionListener extends SelectionAdapter {

    final DocumentViewBase view;

    CopySelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.onAddFieldDialog();
    }
}
