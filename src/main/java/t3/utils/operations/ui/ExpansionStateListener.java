/*
 * Keeps each OperationNode's expanded flag in step with the tree viewer by setting it to false on
 * collapse and true on expand.
 */
package t3.utils.operations.ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import t3.utils.ops.OperationNode;

class ExpansionStateListener implements ITreeViewerListener {
  final OperationTreeViewer viewer;


  ExpansionStateListener(OperationTreeViewer viewer) {
    this.viewer = viewer;
  }


  public void treeCollapsed(TreeExpansionEvent event) {
    Object el = event.getElement();
    // Elements that are not OperationNode are ignored, so other element types can sit in the tree.
    if(el instanceof OperationNode) ((OperationNode)el).setExpanded(false);
  }


  public void treeExpanded(TreeExpansionEvent event) {
    Object el = event.getElement();
    if(el instanceof OperationNode) ((OperationNode)el).setExpanded(true);
  }

}
