/*
 * Handles the read-only lock tool item, and does nothing unless the READ_ONLY_LOCK feature check
 * passes. If the view is read-only with that lock disabled, it shows the id-excluded notice and
 * resyncs the lock. Otherwise it applies the item's selection, then refreshes the view and its
 * tool items.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.AppFeature;
import app.utils.AppInfo;

class ToggleSelectionListener extends SelectionAdapter {

    final ToolBar toolBar;

    final DocumentViewBase owner;

    ToggleSelectionListener(final DocumentViewBase owner, final ToolBar toolBar) {
        this.owner = owner;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!AppInfo.requireFeature(toolBar.getShell(), AppFeature.READ_ONLY_LOCK)) {
            return;
        }
        if (owner.isReadOnly() && owner.isReadOnlyDisabled()) {
            owner.showIdExcludedNotice();
            owner.updateReadOnlyLock();
        } else {
            owner.applyReadOnlyLock(owner.readOnlyLockItem.getSelection(), false);
            owner.refresh();
            owner.updateToolItems();
        }
    }
}
