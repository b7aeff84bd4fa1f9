package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.model.ResourceType;
import app.utils.gui.FilterTextBox;
import t3.utils.widgets.SwtUtils;

/**
 * The Class TreeListRefresher.
 */
class TreeListRefresher extends SearchableTreeViewer {

  /** The owner. */
  final ConnectionTreePanel owner;
  
  /**
   * Instantiates a new tree list refresher.
   *
   * @param owner the owner
   * @param connTree the conn tree
   * @param searchText the search text
   * @param resourceType the resource type
   */
  TreeListRefresher(ConnectionTreePanel owner, TreeViewer connTree, FilterTextBox searchText, ResourceType resourceType) {
    super(connTree, searchText, resourceType);
    this.owner = owner;
  }
  
  /* (non-Javadoc)
   * @see app.utils.connman.SearchableTreeViewer#refreshItems(java.util.List)
   */
  @Override
  public void refreshItems(List items) {
    // Runs on the tree control's thread. Redraw is turned off around the add and update so the
    // tree repaints once, not once per item.
    SwtUtils.runOnViewerControl(treeViewer, () -> {
      treeViewer.getTree().setRedraw(false);
      addItems(items, treeViewer);
      updateView();
      treeViewer.getTree().setRedraw(true);
    });
  }
  
  /* (non-Javadoc)
   * @see app.utils.connman.SearchableTreeViewer#refreshTree()
   */
  @Override
  public void refreshTree() {
    // The match count is updated after the base refresh so it counts the rebuilt tree.
    super.refreshTree();
    owner.updateMatchCount();
  }
}
