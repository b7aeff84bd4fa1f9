/*
 * Tree listener that, on every expand or collapse, schedules the ConnectionTreeView's
 * updateTreeLayout on the tree's display.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Display;

class TreeExpandCollapseListener implements TreeListener
{
  TreeExpandCollapseListener(ConnectionTreeView view)
  {
    owner = view;
  }
  
  @Override
  public void treeCollapsed(TreeEvent e)
  {
    Display display = owner.tree.getDisplay();
    // asyncExec runs the layout update after this event handler returns, not during it;
    // treeExpanded does the same.
    display.asyncExec(()->owner.updateTreeLayout());        
  }

  @Override
  public void treeExpanded(TreeEvent e)
  {
    Display display = owner.tree.getDisplay();
    display.asyncExec(()->owner.updateTreeLayout());        
  }

  final ConnectionTreeView owner;
}
