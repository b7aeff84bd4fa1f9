/*
 * Captures the current check state of the seven filter items and the slow-ops button, the slow
 * threshold, and the filter panel's database and bucket names from a CurrentOpsTab. Calling
 * restore later writes all of these back to the same tab, and SelectionLockListener uses this to
 * undo its lock.
 */
package t3.eldanex.gui.currentops;

class SelectionSnapshot {

    /**
     * The seven flags are read in this order: none, update, insert, query, get-more, remove, then
     * kill-cursors. So "second" means update, not insert.
     */
    final boolean firstChecked;
    final boolean secondChecked;
    final boolean thirdChecked;
    final boolean fourthChecked;
    final boolean fifthChecked;
    final boolean sixthChecked;
    final boolean seventhChecked;
    final boolean mainChecked;
    /**
     * The value is copied from slowThresholdSec and given back through setSlowThreshold.
     */
    final int savedIndex;
    /**
     * The value is read from the filter panel, but restore writes it into the tab's dbName field,
     * not back into the panel.
     */
    final public String savedFilter;
    final public String savedPath;

    final CurrentOpsTab owner;

    SelectionSnapshot(CurrentOpsTab target) {
        this.owner = target;
        this.firstChecked = owner.noneFilterItem.getSelection();
        this.secondChecked = owner.updateFilterItem.getSelection();
        this.thirdChecked = owner.insertFilterItem.getSelection();
        this.fourthChecked = owner.queryFilterItem.getSelection();
        this.fifthChecked = owner.getMoreFilterItem.getSelection();
        this.sixthChecked = owner.removeFilterItem.getSelection();
        this.seventhChecked = owner.killCursorsFilterItem.getSelection();
        this.mainChecked = owner.showSlowOpsButton.getSelection();
        this.savedIndex = owner.slowThresholdSec;
        this.savedFilter = owner.filterPanel.getDatabaseName();
        this.savedPath = owner.filterPanel.getBucketName();
    }

    /**
     * Each filter item gets its selection back, followed by an image update so its icon matches.
     */
    public void restore() {
        owner.noneFilterItem.setSelection(this.firstChecked);
        owner.updateFilterImage(owner.noneFilterItem);
        owner.updateFilterItem.setSelection(this.secondChecked);
        owner.updateFilterImage(owner.updateFilterItem);
        owner.insertFilterItem.setSelection(this.thirdChecked);
        owner.updateFilterImage(owner.insertFilterItem);
        owner.queryFilterItem.setSelection(this.fourthChecked);
        owner.updateFilterImage(owner.queryFilterItem);
        owner.getMoreFilterItem.setSelection(this.fifthChecked);
        owner.updateFilterImage(owner.getMoreFilterItem);
        owner.removeFilterItem.setSelection(this.sixthChecked);
        owner.updateFilterImage(owner.removeFilterItem);
        owner.killCursorsFilterItem.setSelection(this.seventhChecked);
        owner.updateFilterImage(owner.killCursorsFilterItem);
        owner.showSlowOpsButton.setSelection(this.mainChecked);
        // The threshold goes back through the setter rather than a direct field write.
        owner.setSlowThreshold(this.savedIndex);
        // An empty saved name keeps the current dbName. For example, a saved "" leaves "test"
        // unchanged, while a saved "admin" replaces it.
        owner.dbName = this.savedFilter.isEmpty() ? owner.dbName : this.savedFilter;
        // This field is always overwritten, including with an empty saved value.
        owner.collectionName = this.savedPath;
    }
}
