/*
 * Selection handler for the kill-cursors filter toolbar item: each toggle asks the owning tab to
 * update that item's image.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class KillCursorsFilterListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    KillCursorsFilterListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateFilterImage(owner.killCursorsFilterItem);
    }

}
