/*
 * Selection handler that forwards each selection to the owning CurrentOpsTab's
 * disableEmbeddedFields and ignores the event's contents; it keeps no other state.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableEmbeddedFieldsListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    DisableEmbeddedFieldsListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.disableEmbeddedFields();
    }

}
