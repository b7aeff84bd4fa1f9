package t3.utils.widgets;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeSelectionUtil {
    /**
     * Returns the data of the item to select after the current selection goes away: the item after
     * the selected run, else the one before it, else the parent. Returns null if nothing fits.
     */
    public static Object getNextSelectedData(TreeViewer treeViewer) {
        List<TreeItem> selected = Lists.newArrayList(
                treeViewer.getTree().getSelection());

        // this can be a little confusing but if there are no items selected, there is no "next item"
        if (selected.isEmpty()) {
            return null;
        }

        // if root items are selected, we only support doing this if that's all that's selected
        if (selected.stream().anyMatch(i -> i.getParentItem() == null) &&
                selected.stream().anyMatch(i -> i.getParentItem() != null)) {
            // A mix of top-level and nested items has no shared sibling list to step through.
            return null;
        }

        // if the items aren't all from the same tree, we don't support this
        TreeItem parent = null;
        if (!selected.stream().anyMatch(i -> i.getParentItem() == null)) {
            List<TreeItem> parentItems = selected.stream().map(TreeItem::getParentItem).distinct().collect(Collectors.toList());
            if (parentItems.size() > 1) {
                // Items under different parents are not one run of siblings.
                return null;
            }
            parent = parentItems.get(0);
        }

        TreeItem nextItem = null;
        // if we have a parent, we can search based on the list items
        if (parent != null) {
            // Both bounds are taken on the same sibling list, so the span between them can be
            // checked against the selection size.
            int firstSelected = selected.stream().mapToInt(parent::indexOf).min().getAsInt();
            int lastSelected = selected.stream().mapToInt(parent::indexOf).max().getAsInt();
            if (firstSelected == -1) {
                return null;
            }

            // A consecutive run spans exactly its size: items at indices 2, 3, 4 give 4 - 2 + 1 =
            // 3. Indices 2 and 4 give 3, which does not equal 2, so that selection is rejected.
            if ((lastSelected - firstSelected + 1) != selected.size()) {
                // not consecutive
                return null;
            }
            // The following sibling is preferred and the preceding one is the fallback. If every
            // child is selected, the parent becomes the next item.
            if (parent.getItemCount() > lastSelected + 1) {
                nextItem = parent.getItem(lastSelected + 1);
            } else if (firstSelected > 0) {
                nextItem = parent.getItem(firstSelected - 1);
            } else {
                nextItem = parent;
            }
        } else {
            // no parent. Ok, here we're doing the same thing but with the parent of
            // all the items as the parent tree. The same logic for consecutiveness applies.
            Tree tree = selected.get(0).getParent();
            int firstSelected = selected.stream().mapToInt(tree::indexOf).min().getAsInt();
            int lastSelected = selected.stream().mapToInt(tree::indexOf).max().getAsInt();

            if (firstSelected == -1) {
                return null;
            }
            if ((lastSelected - firstSelected + 1) != selected.size()) {
                // not consecutive
                return null;
            }
            if (tree.getItemCount() > lastSelected + 1) {
                nextItem = tree.getItem(lastSelected + 1);
            } else if (firstSelected > 0) {
                nextItem = tree.getItem(firstSelected - 1);
            } else {
                // When every top-level item is selected there is no parent to fall back to.
                return null;
            }
        }

        Object nextData = nextItem.getData();
        return nextData;
    }

    /**
     * True only if the item and each of its ancestors is the last child at its own level, so the
     * item is drawn last in the whole tree.
     */
    static boolean isLastInTree(TreeItem item) {
        TreeItem current = item;
        while (true) {
            TreeItem parentItem = current.getParentItem();
            if (parentItem == null) {
                // top level: compare against the tree's root items
                return current.getParent().indexOf(current) == current.getParent().getItemCount() - 1;
            }
            // we know which of the parents items we are from
            if (parentItem.indexOf(current) != parentItem.getItemCount() - 1) {
                return false;
            }
            current = parentItem;
        }
    }

    /**
     * A single collapsed item moves the selection up to its parent, as a left arrow key would.
     * Otherwise each selected item is collapsed one level, or all levels when recursive.
     */
    public static void collapseSelection(TreeViewer treeViewer, boolean recursively) {
        Tree t = treeViewer.getTree();
        // Redraw is suspended so many collapses paint once; finally turns it back on even if a
        // call throws.
        t.setRedraw(false);
        try {
            TreeItem[] selected = t.getSelection();
            boolean oneRootSelected = selected.length == 1 && !selected[0].getExpanded();
            if (oneRootSelected) {
                // The viewer's selection is cleared first so it drops the old item before the raw
                // tree selection is set.
                treeViewer.setSelection(StructuredSelection.EMPTY);
                TreeItem parent = selected[0].getParentItem();
                if (parent != null) {
                    t.setSelection(parent);
                }
            } else {
                for (TreeItem item : selected) {
                    // Collapsing an earlier item can dispose items under it that are also
                    // selected.
                    if (!item.isDisposed()) {
                        treeViewer.collapseToLevel(item.getData(), recursively ? AbstractTreeViewer.ALL_LEVELS : 1);
                    }
                }
            }
        } finally {
            t.setRedraw(true);
        }
    }

    /**
     * A single item that is already expanded and has children moves the selection to its first
     * child. Otherwise each selected item is expanded one level, or all levels when recursive.
     */
    public static void expandSelection(TreeViewer treeViewer, boolean recursively) {
        Tree t = treeViewer.getTree();
        t.setRedraw(false);
        try {
            TreeItem[] selected = t.getSelection();
            boolean oneRootSelected = selected.length == 1;
            if (oneRootSelected) {
                if (selected[0].getExpanded() && selected[0].getItemCount() > 0) {
                    // then we will move to the first item
                    treeViewer.setSelection(StructuredSelection.EMPTY);
                    t.setSelection(selected[0].getItem(0));
                    return;
                }
            }
            for (TreeItem item : selected) {
                treeViewer.expandToLevel(item.getData(), recursively ? AbstractTreeViewer.ALL_LEVELS : 1);
            }
        } finally {
            t.setRedraw(true);
        }
    }
}
