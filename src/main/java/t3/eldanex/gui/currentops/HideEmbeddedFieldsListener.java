/*
 * Selection handler that forwards each selection to the owning CurrentOpsTab's hideEmbeddedFields
 * and ignores the event's contents; it keeps no other state.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HideEmbeddedFieldsListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    HideEmbeddedFieldsListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.hideEmbeddedFields();
    }

}
