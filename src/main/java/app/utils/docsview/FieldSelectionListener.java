/*
 * Passes every selection of its widget on to the owning DocumentsView's onAdd, using FIELD as the
 * display mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldSelectionListener extends SelectionAdapter {

    final DocumentsView owner;

    FieldSelectionListener(DocumentsView v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.onAdd(ValueDisplayMode.FIELD);
    }
}
