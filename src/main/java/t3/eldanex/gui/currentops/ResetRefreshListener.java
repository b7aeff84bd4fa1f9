/*
 * Selection handler that calls SelectionAdapter's empty default, then clearOps and refresh on the
 * owning tab, in that order. Unlike BatchResetListener, it does not call saveOwnState.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the ops and refreshes the tab when activated
 */
class ResetRefreshListener extends SelectionAdapter {

    ResetRefreshListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    final CurrentOpsTab owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        owner.clearOps();
        owner.refresh();
    }
}
