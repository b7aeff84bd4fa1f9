/*
 * Forwards each selection of its widget to the owning DocumentViewBase as an add request in FIELD
 * display mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldActionListener extends SelectionAdapter {

    final DocumentViewBase owner;

    FieldActionListener(DocumentViewBase v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        this.owner.onAdd(ValueDisplayMode.FIELD);
    }
}
