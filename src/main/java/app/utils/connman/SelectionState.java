package app.utils.connman;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.swt.widgets.Widget;

import app.connections.tree.TreeNode;
import app.utils.ArrayUtils2;
import app.utils.FeatureFlags;

/**
 * Snapshot of the current tree selection, taken once, that decides which actions are enabled.
 */
class SelectionState {
  final boolean hasSingleSelection;
  final boolean hasSelection;
  final boolean someItemsMatch;
  final boolean allItemsMatch;
  final boolean anyUnassigned;
  final boolean allSaved;
  final boolean canAddConnection;
  final ConnectionManagerDialog2 owner;

  SelectionState(ConnectionManagerDialog2 owner, boolean visibleWhenSingle) {
    this.owner = owner;
    var selection = owner.connectionTree.getSelection();
    // Both flags stay false unless visibleWhenSingle is set, whatever is selected.
    hasSingleSelection = visibleWhenSingle && selection.length == 1;
    hasSelection = visibleWhenSingle && selection.length >= 1;

    boolean anySelected = false;
    boolean allSelected = false;
    boolean unSelected = false;
    if (!ArrayUtils2.isEmpty(selection)) {
      var selectedNodes =
          Arrays.stream(selection)
              .map(Widget::getData)
              .filter(TreeNode.class::isInstance)
              .map(TreeNode.class::cast)
              .filter(TreeNode::isSelectable)
              .toList();
      final long size = selectedNodes.size();
      anySelected = size > 0;
      // True only when every selected item is a selectable tree node.
      allSelected = size == selection.length;
      // A selectable node with no parent counts as unassigned.
      unSelected = selectedNodes.stream().anyMatch(treeNode -> treeNode.getParentNode() == null);
    }
    someItemsMatch = anySelected;
    anyUnassigned = unSelected;
    allItemsMatch = allSelected;
    // An empty selection gives true, because allMatch on nothing is true.
    allSaved =
        Arrays.stream(selection)
            .map(Widget::getData)
            .filter(TreeNode.class::isInstance)
            .map(TreeNode.class::cast)
            .allMatch(TreeNode::isEnabled);
    final var folderStream =
        ConnectionManager2.getInstance().getFolderList().stream()
            .filter(connection -> Objects.nonNull(connection.getFolderId()));
    // Under ROBO, adding stops once 3 entries with a folder id exist; otherwise it is always
    // allowed.
    canAddConnection = FeatureFlags.ROBO.isEnabled() ? folderStream.count() < 3 : true;
  }
}
