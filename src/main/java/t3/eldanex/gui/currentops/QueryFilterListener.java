/*
 * Selection handler for the query filter toolbar item: each toggle asks the owning tab to update
 * that item's image.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QueryFilterListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    QueryFilterListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateFilterImage(owner.queryFilterItem);
    }

}
