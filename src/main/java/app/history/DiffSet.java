/*
 * Holds a set of document keys for one comparison and turns each key into a diff item marked as
 * differing, with the same value on both sides. setEntries only stores the keys; refreshPending
 * must be called afterwards to rebuild the items, and sortedPending returns a sorted copy of them.
 * The filtered list and the source info are only stored for callers.
 */
package app.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.compare.ComparisonConfig;
import app.compare.treeview.DiffItem;
import app.restore.model.DocumentKey;
import app.restore.model.IdSet;
import app.sync.changelog.OperationType;
import app.utils.document.DiffState;

/**
 * Holds the entries of a diff and the items built from them.
 */
public class DiffSet {
    private final ComparisonConfig context;
    private final List<DiffItem> pending = new ArrayList<>();
    /**
     * Stores result of filtering
     */
    private List<DiffItem> filtered = new LinkedList<>();
    private IdSet entries = IdSet.create();
    private OperationType sourceInfo;

    public DiffSet(ComparisonConfig context) {
        this.context = context;
    }

    public void setEntries(IdSet entries) {
        this.entries = entries;
    }
    public IdSet getEntries() {
        return entries;
    }

    public List<DiffItem> getFiltered() {
        return filtered;
    }

    public void setFiltered(List<DiffItem> filtered) {
        this.filtered = filtered;
    }

    /**
     * The copy is sorted, so the pending list itself keeps its original order.
     */
    public List<DiffItem> sortedPending(){
        List<DiffItem> roll = new ArrayList<>(entries.size());
        roll.addAll(pending);
        Collections.sort(roll, new DiffComparator(this));
        return roll;
    }

    /**
     * Replaces all earlier items, so calling it twice does not duplicate them.
     */
    public void refreshPending(){
        pending.clear();
        for (DocumentKey entry: entries){
            pending.add(new DiffItem(DiffState.DIFFERING, context.getSourceConfig(), context.getTargetConfig(), entry.getValue(), entry.getValue()));
        }
    }

    /**
     * Looks only at the entries, not at the pending items, so it can be true while old items are
     * still pending before refreshPending runs.
     */
    public boolean isEmpty(){
        return entries == null || entries.isEmpty();
    }

    public void setSourceInfo(OperationType sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public OperationType getSourceInfo() {
        return sourceInfo;
    }
}
