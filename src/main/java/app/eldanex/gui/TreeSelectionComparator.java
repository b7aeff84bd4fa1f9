/*
 * Tree viewer that judges whether a selection is unchanged by comparing tree paths rather than
 * item identity.
 */
package app.eldanex.gui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;

class TreeSelectionComparator extends FilteredTreeViewer {
    final ConnectionTreePanel treeHost;

    TreeSelectionComparator(ConnectionTreePanel treeHost, Tree tree) {
        super(tree);
        this.treeHost = treeHost;
    }

    /**
     * Different counts give false at once; otherwise each item's path must be among the list's
     * paths, so list [a, a] against items [a, b] gives false while list [a, b] against items [a,
     * a] gives true.
     */
    protected boolean isSameSelection(List list, Item[] items) {
        int size = list.size();
        if (size != items.length)
            return false;
        else {
            Set set = new HashSet(size * 2 + 1);

            for (Object o : list) {
                TreePath tp = this.getTreePathFromItem((Item) o);
                set.add(tp);
            }

            for (int i = 0; i < items.length; ++i) {
                // An item without data never matches.
                if (items[i].getData() == null || !set.contains(this.getTreePathFromItem(items[i])))
                    return false;
            }

            return true;
        }
    }
}
