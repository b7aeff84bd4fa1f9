/*
 * On selection, asks the owning DocumentPairPanel to copy its selected items with the TARGET
 * endpoint; the listener keeps no state of its own.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

class SelectTargetListener extends SelectionAdapter {

    final DocumentPairPanel owner;

    SelectTargetListener(DocumentPairPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copySelectedItems(Endpoint.TARGET);
    }

}
