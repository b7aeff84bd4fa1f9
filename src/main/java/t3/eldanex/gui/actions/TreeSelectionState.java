/*
 * Takes one snapshot of the selection in the owner's tree and stores it as final flags, so later
 * selection changes need a new instance.
 */
package t3.eldanex.gui.actions;

import java.util.Arrays;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.connections.tree.ContainerNode;
import app.connections.tree.FolderNode;
import app.connections.tree.RepositoryNode;
import app.connections.tree.TreeNode;
import app.utils.ArrayUtils2;

public class TreeSelectionState {
    public final boolean singleSelected;
    public final boolean anySelected;
    public final boolean hasContainerSelected;
    public final boolean allContainersSelected;
    public final boolean hasFolderSelected;
    public final boolean allSelectedFlagged;
    final BookmarkPanel owner;

    TreeSelectionState(BookmarkPanel owner, boolean connected) {
        this.owner = owner;
        Tree tree = this.owner.tree;
        // Only these two flags depend on connected; the others are worked out from the selection
        // alone.
        singleSelected = connected && tree.getSelectionCount() == 1;
        anySelected = connected && tree.getSelectionCount() >= 1;
        boolean hasEnabled = false;
        boolean allEnabled = false;
        boolean hasFolderEnabled = false;

        TreeItem[] selectionItems = tree.getSelection();
        if (!ArrayUtils2.isNullOrEmpty(selectionItems)) {
            // Counts the selected items whose data is a selectable RepositoryNode. For example, 3
            // selected with 2 qualifying sets hasContainerSelected but not allContainersSelected.
            long enabledContainers = Arrays.stream(selectionItems)
                    .map(Widget::getData)
                    .filter(RepositoryNode.class::isInstance)
                    .map(RepositoryNode.class::cast)
                    .filter(ContainerNode::isSelectable)
                    .count();
            // Any FolderNode counts, whatever its selectability.
            boolean hasFolderEnabledLocal = Arrays.stream(selectionItems)
                    .map(Widget::getData)
                    .anyMatch(FolderNode.class::isInstance);
            hasEnabled = enabledContainers > 0;
            allEnabled = enabledContainers == selectionItems.length;
            hasFolderEnabled = hasFolderEnabledLocal;
        }
        hasContainerSelected = hasEnabled;
        hasFolderSelected = hasFolderEnabled;
        allContainersSelected = allEnabled;
        // Items whose data is not a TreeNode are skipped, and an empty selection yields true.
        allSelectedFlagged = Arrays.stream(selectionItems)
                .map(Widget::getData)
                .filter(TreeNode.class::isInstance)
                .map(TreeNode.class::cast).allMatch(TreeNode::isEnabled);
    }
}
