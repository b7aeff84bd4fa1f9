/*
 * Builds a folder of saved queries. At top level the items come from every local bookmark store;
 * otherwise they are the registry resources listed as children of the parent shared folder. load
 * gathers those items, wraps each one in a node, and links each node to the node of its parent
 * item. Only nodes whose parent resolves to this folder become direct children. nodeMap is read
 * under its own lock in load and getName, and the name counts only non-folder items.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.aggregation.AggregationBookmarkStore;
import t3.eldanex.gui.intellishell.ScriptBookmarkStore;
import eldanex.gui.recent.FolderBookmarkStore;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.sqltab.SqlBookmarkStore;
import app.sharing.invites.ShareItem;
import t3.utils.findquery.BookmarkStore;
import t3.utils.gui.icons.GuiIcon;

public class QueryFolder extends ContainerElement implements NodeVisitable {

  public QueryFolder(FolderNode parent) {
    super(parent);
  }

  private List<ShareItem> collectNodes() {
    List<ShareItem> nodes = new ArrayList<>();
    // At top level the items come from the five stores in this order, and each store's items are
    // already sorted.
    if (isTopLevel()) {
      List<HistoryItem> unsorted = new ArrayList<>();
      unsorted.addAll(FolderBookmarkStore.getInstance().getSortedItems());
      unsorted.addAll(AggregationBookmarkStore.getInstance().getSortedItems());
      unsorted.addAll(BookmarkStore.getInstance().getSortedItems());
      unsorted.addAll(SqlBookmarkStore.getInstance().getSortedItems());
      unsorted.addAll(ScriptBookmarkStore.getInstance().getSortedItems());
      unsorted.forEach(b -> nodes.add(b.getResource()));
    }
    else {
      // Shared case: the parent must be a SharedFolderNode. A resource is kept only if the hex
      // string of its ObjectId is among the shared item's child ids, and resources without an
      // ObjectId are skipped.
      List<String> ids = ((SharedFolderNode)getParentNode()).getSharedItem().getChildren();
      ResourceRegistry.listEverything().stream()
          .filter(r -> r.getObjectId() != null && ids.contains(r.getObjectId().toHexString()))
          .forEach(nodes::add);
    }
    return nodes;
  }

  @Override
  public void load() {
    Map<String, ShareItem> nodeSource = new LinkedHashMap<>();
    // Items are keyed by resource id, so a later item with the same id replaces an earlier one but
    // keeps the first one's place in insertion order.
    collectNodes().forEach(node -> nodeSource.put(node.getMetadata().getResourceId(), node));
    nodeMap.clear();
    // Nodes are wrapped with no parent, because parents can only be resolved once every node
    // exists; an unknown parent id makes the lookup below yield null.
    nodeSource.values().forEach(node-> nodeMap.put(node, node.wrapInNode(null)));
    //link nodes to their parents
    nodeMap.forEach((node, content) -> content.resolveParent(nodeMap.get(nodeSource.get(node.getMetadata().getParentId())), this));

    children.clear();
    synchronized (nodeMap) {
      // Nodes whose resolved parent is some other node are left out of the children here and hang
      // below that node instead.
      nodeMap.entrySet().stream().filter(e -> e.getValue().getParentNode() == this).forEach(e -> children.put(e.getKey(), e.getValue()));
    }
    // Each direct child then loads its own content.
    children.values().forEach(TreeNode::load);
  }

  @Override
  public String getName() {
    synchronized (nodeMap) {
      // Example: three bookmarks plus one bookmark folder give "My queries (3)".
      return String.format("%s queries (%s)", isTopLevel() ? "My" : "Shared",
          nodeMap.keySet().stream().filter(n -> !n.getMetadata().isFolder()).count());
    }
  }

  @Override
  public GuiIcon getIcon() {
    return GuiIcon.FolderBookmarks;
  }

  @Override
  public boolean matches(TreeNode child) {
    return child instanceof RepositoryNode;
  }

  @Override
  public void accept(ElementVisitor visitor) {
    visitor.visit(this);
  }
}
