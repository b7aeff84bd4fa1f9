/*
 * Selection handler that calls onExpand on the owning CurrentOpsTab for every selection and
 * ignores the event's contents.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    ExpandListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onExpand();
    }
}
