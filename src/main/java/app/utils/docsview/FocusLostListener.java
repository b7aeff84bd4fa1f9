/*
 * When the watched control loses focus, the owner refreshes at once and then rereads the page size
 * from its combo, passing true.
 */
package app.utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostListener extends FocusAdapter {

    final DocumentViewBase owner;

    FocusLostListener(DocumentViewBase ctrlr) {
        this.owner = ctrlr;
    }

    @Override
    public void focusLost(FocusEvent event) {
        this.owner.refreshNow();
       this.owner.readPageSizeFromCombo(true);

    }
}
