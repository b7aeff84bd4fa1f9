/*
 * Selection handler that calls refresh on the owning CurrentOpsTab for every selection and ignores
 * the event's contents.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectListener extends SelectionAdapter {

    RefreshSelectListener(CurrentOpsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.refresh();
    }

    final CurrentOpsTab owner;

}
