/*
 * Selection handler for the "none" filter toolbar item: each toggle asks the owning tab to update
 * that item's image.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NoneFilterListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    NoneFilterListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateFilterImage(owner.noneFilterItem);
    }

}
