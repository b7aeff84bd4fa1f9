/*
 * Forwards tree expand and collapse events to the owning panel's content provider, but only for
 * container nodes; any other element is ignored.
 */
package app.connections.tree;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpansionHandler implements ITreeViewerListener {
  final ExplorerPanel owner;

  TreeExpansionHandler(ExplorerPanel owner) {
    this.owner = owner;
  }

  @Override
  public void treeCollapsed(TreeExpansionEvent event) {
    Object element = event.getElement();
    if (element instanceof ContainerNode) {
      var cn = (ContainerNode) element;
      owner.contentProvider.notifyCollapsed(cn);
    }
  }

  @Override
  public void treeExpanded(TreeExpansionEvent event) {
    Object element = event.getElement();
    if (element instanceof ContainerNode) {
      var cn = (ContainerNode) element;
      owner.contentProvider.notifyExpanded(cn);
    }
  }
}
