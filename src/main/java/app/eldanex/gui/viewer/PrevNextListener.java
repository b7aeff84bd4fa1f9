/*
 * Toggles the tab's sort order between 1 and -1 on each selection, then resets paging and
 * refreshes.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrevNextListener extends SelectionAdapter {
    final GridFsViewTab owner;
    PrevNextListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) {
        owner.showWindow();
        // Any value other than 1, including 0, becomes 1.
        if (owner.sortOrder == 1) { owner.setSortOrder(-1); } else { owner.setSortOrder(1); }
        owner.resetPaging();
        owner.showEmptyState();
    }
}
