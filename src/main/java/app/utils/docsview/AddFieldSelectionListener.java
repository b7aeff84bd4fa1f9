/*
 * SWT selection handler that forwards each widget selection to the owning document view's
 * add-field-or-element action and keeps no other state.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFieldSelectionListener extends SelectionAdapter {
    final DocumentViewBase view;

    AddFieldSelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.view.addFieldOrElement();
    }
}
