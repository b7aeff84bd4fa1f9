/*
 * Selection handler that calls onMove on the owning CurrentOpsTab for every selection and ignores
 * the event itself.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    MoveListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onMove();
    }

}
