/*
 * Selection handler for the insert filter toolbar item: each toggle asks the owning tab to update
 * that item's image.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertFilterListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    InsertFilterListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateFilterImage(owner.insertFilterItem);
    }

}
