/*
 * On selection, calls showWindow and then showEmptyState on the owning tab, the same pair
 * CountDifferenceListener runs around its skip update.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAndPaginateListener extends SelectionAdapter {
    final GridFsViewTab owner;
    RefreshAndPaginateListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) { owner.showWindow(); owner.showEmptyState(); }
}
