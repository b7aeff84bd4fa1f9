/*
 * Forwards each selection of its widget to the owning DocumentsView as an add request in VALUE
 * display mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueSelectionListener extends SelectionAdapter {

    final DocumentsView owner;

    ValueSelectionListener(DocumentsView v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        this.owner.onAdd(ValueDisplayMode.VALUE);        
    }
}
