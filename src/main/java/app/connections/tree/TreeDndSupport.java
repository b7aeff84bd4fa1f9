/*
 * Holds the shared state and helpers for drag and drop in the tree viewer. It hands out the drag
 * source and drop target listeners, each built around this instance, and applies a finished drop
 * to the selected resources. A move saves the selected resources before the target ids are
 * applied, while a copy only applies the ids.
 */
package app.connections.tree;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;

import t3.eldanex.gui.actions.SelectionState;
import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.ResourceRegistry;
import app.model.Resource2;

public class TreeDndSupport {
  private static final String UNDERSCORE = "_";
  private static final boolean ENABLED = false;
  /**
   * Three random code points from 97 to 122, joined into a string once per instance.
   */
  final String prefix = new Random().ints(97, 123).limit(3).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
  final TreeViewer treeViewer;

  public TreeDndSupport(TreeViewer treeViewer) {
    this.treeViewer = treeViewer;
  }

  /**
   * Maps a folder node to its registry folder: the local root for the local resources folder, the
   * registry entry for a shared folder's item, and null for any other node.
   */
  static FolderItem resolveSource(FolderNode node) {
    FolderItem source = null;
    if (node instanceof LocalResourcesFolder)
      source = ResourceRegistry.getLocalRoot();
    else if (node instanceof SharedFolderNode) {
      source = ResourceRegistry.findOrCreateFor(((SharedFolderNode) node).getSharedItem());
    }
    return source;
  }

  final String keyOf(TreeNode node) {
    // Nodes that are not containers have no key and give null.
    return (node instanceof ContainerNode) ? ((ContainerNode) node).getKey() : null;
  }

  public DragSourceListener createDragSource() {
    return new NodeDragSource(this);
  }

  public DropTargetListener createDropTarget() {
    return new TreeDropAdapter(this, treeViewer);
  }

  final void applyDrop(SelectionState state, boolean copy, List targetIds) {
    // A move first saves every selected resource through the registry; a null state saves an empty
    // list.
    if (!copy) {
      Deque<Resource2> toSave = new LinkedList<>();
      if (state != null)
        toSave.addAll(state.getSelectedItems());
      ResourceRegistry.saveAll(toSave.stream().map(Resource2::getResource).toList());
    }
    // The target ids are then applied to the selection for both copy and move; a null state skips
    // this step.
    if (state != null)
      state.applyUuids(targetIds);
  }
}
