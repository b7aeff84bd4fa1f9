/*
 * Forwards each widget selection to the view's onExpand method. The listener holds only the view
 * reference.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener extends SelectionAdapter {

    final DocumentViewBase view;

    DeleteSelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.onExpand();
    }
}
