/*
 * Selection handler that runs SelectionAdapter's default widgetSelected, which does nothing, and
 * then calls refresh on the owning CurrentOpsTab.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAfterSuperListener extends SelectionAdapter {

    RefreshAfterSuperListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        owner.refresh();
    }

    final CurrentOpsTab owner;

}
