/*
 * Turns a widget selection into one call to the view's onRemoveField, which does the removal. The
 * event is not inspected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected field or array element.
 */
class RemoveFieldSelectionListener extends SelectionAdapter {

    final DocumentViewBase view;

    RemoveFieldSelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.onRemoveField();
    }
}
