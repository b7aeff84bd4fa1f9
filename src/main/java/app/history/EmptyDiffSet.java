/*
 * A diff set that always reports empty and holds nothing. Setters ignore their input and getters
 * return a new empty list or set on each call, so changes made to a returned list are not kept.
 * The null context passed to the parent is never used, because refreshPending does nothing here.
 */
package app.history;

import java.util.ArrayList;
import java.util.List;

import app.compare.treeview.DiffItem;
import app.restore.model.IdSet;
import app.sync.changelog.OperationType;

public class EmptyDiffSet extends DiffSet {
    public EmptyDiffSet() {
        super(null);
    }

    @Override
    public void setEntries(final IdSet entries) {
    }

    @Override
    public IdSet getEntries() {
        return IdSet.create();
    }

    @Override
    public List<DiffItem> getFiltered() {
        return new ArrayList<>();
    }

    @Override
    public void setFiltered(final List<DiffItem> filtered) {
    }

    @Override
    public List<DiffItem> sortedPending() {
        return new ArrayList<>();
    }

    @Override
    public void refreshPending() {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void setSourceInfo(final OperationType sourceInfo) {
    }

    @Override
    public OperationType getSourceInfo() {
        return null;
    }
}
