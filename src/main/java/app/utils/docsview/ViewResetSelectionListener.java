/*
 * Each selection event becomes a call to the owning document view's onDeselectAll; none of the
 * event's fields are read.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewResetSelectionListener extends SelectionAdapter {

    final DocumentViewBase owner;

    ViewResetSelectionListener(DocumentViewBase controller) {
        this.owner = controller;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.onDeselectAll();
    }
}
