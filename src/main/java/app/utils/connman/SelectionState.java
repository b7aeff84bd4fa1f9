/*
 * Snapshot of the connection tree's current selection, computed once in the constructor into final
 * flags that decide which actions are available. Selected tree items are read through their data:
 * TreeNode data drives most flags, and container resources decide the shared-folder flag. canAdd
 * comes from a connection count in ConnectionManager2 rather than from the selection.
 */
package app.utils.connman;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.swt.widgets.Widget;

import app.connections.tree.ContainerNode;
import app.connections.tree.TreeNode;
import app.model.ShareableResource;
import app.utils.ArrayUtils2;
import app.utils.FeatureFlags;

class SelectionState {
  final boolean singleSelection;
  final boolean hasSelection;
  /** Some selected node is a folder. */
  final boolean folderSelected;
  final boolean allItemsMatch;
  /** Some selected folder is a top-level one (a shared folder or a root), which the user cannot edit. */
  final boolean sharedResource;
  /** Some selected item lies in a folder shared with the user. */
  final boolean inSharedFolder;
  /** Every selected node can be modified. */
  final boolean canModify;
  final boolean canAdd;
  final ConnectionManagerDialogBase owner;

  SelectionState(ConnectionManagerDialogBase owner, boolean visibleWhenSingle) {
    this.owner = owner;
    var selection = owner.connectionTree.getTree().getSelection();
    // With visibleWhenSingle false, both flags are false whatever is selected.
    singleSelection = visibleWhenSingle && selection.length == 1;
    hasSelection = visibleWhenSingle && selection.length >= 1;

    boolean anySelected = false;
    boolean allSelected = false;
    boolean unSelected = false;
    if (!ArrayUtils2.isNullOrEmpty(selection)) {
      var selectedNodes =
          Arrays.stream(selection)
              .map(Widget::getData)
              .filter(TreeNode.class::isInstance)
              .map(TreeNode.class::cast)
              .filter(TreeNode::isSelectable)
              .toList();
      final long size = selectedNodes.size();
      anySelected = size > 0;
      // True only when every selected item carries a selectable TreeNode; an empty selection
      // leaves it false.
      allSelected = size == selection.length;
      // A selectable node with no parent node marks the selection as touching a top-level item.
      unSelected = selectedNodes.stream().anyMatch(treeNode -> treeNode.getParentNode() == null);
    }
    folderSelected = anySelected;
    sharedResource = unSelected;
    allItemsMatch = allSelected;
    inSharedFolder =
        Arrays.stream(selection)
            .map(Widget::getData)
            .filter(ContainerNode.class::isInstance)
            .map(ContainerNode.class::cast)
            .map(ContainerNode::getResource)
            .anyMatch(item -> item instanceof ShareableResource && ((ShareableResource) item).getFolderId() != null);
    // Items without TreeNode data are skipped, and allMatch over nothing is true, so an empty
    // selection counts as modifiable.
    canModify =
        Arrays.stream(selection)
            .map(Widget::getData)
            .filter(TreeNode.class::isInstance)
            .map(TreeNode.class::cast)
            .allMatch(TreeNode::isEnabled);
    final var folderStream =
        ConnectionManager2.getInstance().getFolderList().stream()
            .filter(connection -> Objects.nonNull(connection.getFolderId()));
    // Under the ROBO flag, adding stops at 3 connections with a folder ID: a count of 2 allows it
    // and a count of 3 does not; without the flag adding is always allowed.
    canAdd = FeatureFlags.ROBO.isEnabled() ? folderStream.count() < 3 : true;
  }
}
