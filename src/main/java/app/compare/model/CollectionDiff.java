/*
 * Builds and holds the rows of one comparison from a SyncStatus. recompute clears the three lists
 * and refills them: paired items become DIFFERING rows, included fields become SOURCE_ONLY rows
 * with a null target value, and excluded fields become TARGET_ONLY rows with a null source value.
 * Every row carries the poller's source and target configs. getAllRows merges the lists into a new
 * sorted list.
 */
package app.compare.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.compare.SyncStatus;
import app.compare.treeview.DiffItem;
import app.utils.document.DiffState;

/**
 * Holds the differing, source-only and target-only rows of a comparison result.
 */
public class CollectionDiff {
    private final SyncStatus pairing;
    private final List<DiffItem> differing = new ArrayList<>();
    private final List<DiffItem> sourceOnly = new ArrayList<>();
    private final List<DiffItem> targetOnly = new ArrayList<>();

    public CollectionDiff(SyncStatus pairing) {
        this.pairing = pairing;
    }

    /**
     * The getters return the stored lists themselves, which recompute clears and refills, so a
     * caller holding one sees those changes.
     */
    public List<DiffItem> getDiffering() {
        return differing;
    }

    public List<DiffItem> getSourceOnly() {
        return sourceOnly;
    }

    public List<DiffItem> getTargetOnly() {
        return targetOnly;
    }
    /**
     * Returns the pairing status information.
     *
     * @return {@link SyncStatus} instance
     */
    public SyncStatus getPairing() {
        return pairing;
    }

    /**
     * Returns all row instances as a list.
     *
     * @return all rows, sorted by their source and target values
     */
    public List<DiffItem> getAllRows() {
        // Sized to the combined count up front; the result is a new list, so sorting it leaves the
        // three stored lists in their own order.
        final List<DiffItem> ret = new ArrayList<>(differing.size() + sourceOnly.size() + targetOnly.size());
        ret.addAll(differing);
        ret.addAll(sourceOnly);
        ret.addAll(targetOnly);
        Collections.sort(ret, new RowComparator(this));

        return ret;
    }

    /**
     * Rebuilds the row lists from the current pairing status.
     */
    public void recompute() {
        differing.clear();
        sourceOnly.clear();
        targetOnly.clear();

        // The raw cast expects every item from getItems to be a Pair; its first element becomes
        // the source value and its second the target value.
        for (Pair differingItem : (List<Pair>) pairing.getItems()) {
            differing.add(new DiffItem(DiffState.DIFFERING, pairing.getPoller().getSourceConfig(), pairing.getPoller().getTargetConfig(),
                    differingItem.getFirst(),
                    differingItem.getSecond()));
        }

        for (Object excludedItem : pairing.getIncludedFields()) {
            sourceOnly.add(new DiffItem(DiffState.SOURCE_ONLY, pairing.getPoller().getSourceConfig(), pairing.getPoller().getTargetConfig(),
                    excludedItem,
                    null));
        }
        for (Object excludedItem : pairing.getExcludedFields()) {
            targetOnly.add(new DiffItem(DiffState.TARGET_ONLY, pairing.getPoller().getSourceConfig(), pairing.getPoller().getTargetConfig(),
                    null,
                    excludedItem));
        }
    }
}
