/*
 * Selection handler that calls clearOps, then saveOwnState, then refresh on the owning
 * CurrentOpsTab, in that order, on every selection.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BatchResetListener extends SelectionAdapter {

    BatchResetListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    final CurrentOpsTab owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.clearOps();
        owner.saveOwnState();
        owner.refresh();
    }
}
