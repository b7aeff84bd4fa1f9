/*
 * Selection handler bound to a single tree node; each selection asks its ConnectionTreeView to
 * prompt for an alias.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.treeview.TreeNode;

class EnabledSelectionListener extends SelectionAdapter
{
  EnabledSelectionListener(ConnectionTreeView view, TreeNode treeNode)
  {
    owner = view;
    node = treeNode;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    // Passes true when the node already has an alias, and false when getAlias returns null.
    owner.promptAlias(node.getAlias() != null);
  }

  
  final ConnectionTreeView owner;
  final TreeNode node;
}
