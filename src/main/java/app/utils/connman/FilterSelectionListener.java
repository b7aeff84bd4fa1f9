/*
 * On each selection event, reads the current selection of the owning CertificateDialog's selector
 * and passes it to handleSelection.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterSelectionListener extends SelectionAdapter {

    final CertificateDialog owner;

    FilterSelectionListener(CertificateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        owner.handleSelection(owner.selector.getSelection());
    }

}
