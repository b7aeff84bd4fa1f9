/*
 * Applies natural key order to the owner's results view when its menu item becomes checked.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ActionMenuItem;

class NaturalSortListener extends SelectionAdapter {
    final DocumentViewBase owner;

    NaturalSortListener(DocumentViewBase owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        // Unchecking does nothing; tree and table are tested separately, so each view that reports
        // itself shown gets the natural order.
        if (((ActionMenuItem) e.getSource()).getSelection()) {
            if (this.owner.isTreeView()) {
                this.owner.resultsView.getTreeView().applySortOrder(KeyOrder.Natural);
            }
            if (this.owner.isTableView()) {
                this.owner.resultsView.getTableView().applySortOrder(KeyOrder.Natural);
            }
        }
    }
}
