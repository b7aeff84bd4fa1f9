/*
 * Links the show-system-ops button to the slow-ops and filter controls. Selecting it takes a
 * SelectionSnapshot, disables the slow-ops button, seconds combo and filter toolbar, and clears
 * each of them. Deselecting it re-enables those controls and restores the last snapshot. Every
 * selection then ends with clearOps on the owning tab.
 */
package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionLockListener extends SelectionAdapter {

    /**
     * Null until the first lock, so an unlock before any lock restores nothing. A later lock
     * replaces it, and a restore does not reset it.
     */
    SelectionSnapshot snapshot = null;

    SelectionLockListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    final CurrentOpsTab owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        // The lock state follows the button's new selection: checked means locked and unchecked
        // means unlocked.
        applyLockState(owner.showSysOpsButton.getSelection());
        owner.clearOps();
    }

    /**
     * Enables the three controls exactly when the lock is off, then either saves and clears their
     * values or restores them.
     */
    void applyLockState(boolean locked) {
        owner.showSlowOpsButton.setEnabled(!locked);
        owner.slowSecondsCombo.setEnabled(!locked);
        owner.filterToolBar.setEnabled(!locked);
        if (locked) {
            // remember the current filters before clearing them
            snapshot = new SelectionSnapshot(owner);
            // Each filter item is deselected and then has its image updated, so its icon matches
            // its new unchecked state.
            owner.showSlowOpsButton.setSelection(false);
            owner.slowSecondsCombo.setText("");
            owner.noneFilterItem.setSelection(false);
            owner.updateFilterImage(owner.noneFilterItem);
            owner.insertFilterItem.setSelection(false);
            owner.updateFilterImage(owner.insertFilterItem);
            owner.getMoreFilterItem.setSelection(false);
            owner.updateFilterImage(owner.getMoreFilterItem);
            owner.updateFilterItem.setSelection(false);
            owner.updateFilterImage(owner.updateFilterItem);
            owner.queryFilterItem.setSelection(false);
            owner.updateFilterImage(owner.queryFilterItem);
            owner.removeFilterItem.setSelection(false);
            owner.updateFilterImage(owner.removeFilterItem);
            owner.killCursorsFilterItem.setSelection(false);
            owner.updateFilterImage(owner.killCursorsFilterItem);
        } else {
            if (snapshot != null) {
                snapshot.restore();
            }
        }
    }

}
