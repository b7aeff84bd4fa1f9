/*
 * Sorts viewer rows with a pluggable comparison of repository nodes, in a direction that toggles
 * when the same function is set again. setSortFunction stores the function and a platform-mirrored
 * direction. compare puts folder items ahead of other rows, runs the function only for pairs of
 * repository nodes, and negates its result for the descending direction.
 */
package t3.eldanex.gui.actions;

import java.util.Objects;
import java.util.function.BiFunction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import eldanex.gui.recent.FolderItem;
import app.connections.tree.FolderNode;
import app.connections.tree.RepositoryNode;
import t3.utils.widgets.SwtUtils;

/**
 * A sorter for viewer columns
 */
public class ColumnSortComparator extends ViewerComparator {
    /**
     * Until a function is set, every repository-node pair compares as 1.
     */
    private BiFunction sortFunction = (BiFunction<RepositoryNode, RepositoryNode, Integer>) (n1, n2) -> 1;
    /**
     * 0 is SWT.NONE, for which compare returns 1 for every pair.
     */
    private int sortState = 0;

    public int getSortDirection() {
        return sortState;
    }


    public void setSortFunction(BiFunction sortFunction) {
        setSortFunction(sortFunction, SWT.UP);
    }

    public void setSortFunction(BiFunction sortFunction, int defaultAlignment) {
        // Setting the same function again advances the direction with nextAlignment, working in
        // unmirrored terms and then mirroring back. A different function starts at the given
        // default direction.
        if (Objects.equals(this.sortFunction, sortFunction)) {
            this.sortState = SwtUtils.mirrorAlignmentForPlatform(SwtUtils.nextAlignment(SwtUtils.mirrorAlignmentForPlatform(this.sortState)));
        } else {
            this.sortFunction = sortFunction;
            this.sortState = SwtUtils.mirrorAlignmentForPlatform(defaultAlignment);
        }
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (this.sortState == SWT.NONE) {
            return 1;
        }

        // Any pair involving a FolderNode compares as equal.
        if (e1 instanceof FolderNode || e2 instanceof FolderNode) {
            return 0;
        }

        if (e1 instanceof FolderItem && !(e2 instanceof FolderItem)) {
            return -1;
        }

        if (!(e1 instanceof FolderItem) && e2 instanceof FolderItem) {
            return 1;
        }

        // Pairs that are not both repository nodes keep the value 1.
        int returnValue = 1;
        if (e1 instanceof RepositoryNode) {
            RepositoryNode rn1 = (RepositoryNode) e1;
            if (e2 instanceof RepositoryNode) {
                RepositoryNode rn2 = (RepositoryNode) e2;
                returnValue = (Integer) sortFunction.apply(rn1, rn2);
            }
        }

        // The result is negated only when the direction is the platform-mirrored DOWN.
        return this.sortState == SwtUtils.mirrorAlignmentForPlatform(SWT.DOWN) ? -returnValue : returnValue;
    }

}
