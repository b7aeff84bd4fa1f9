/*
 * Selection handler that calls killSelectedOp on the owning CurrentOpsTab for every selection and
 * ignores the event's contents.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class KillOpListener extends SelectionAdapter {

    KillOpListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    final CurrentOpsTab owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.killSelectedOp();
    }

}
