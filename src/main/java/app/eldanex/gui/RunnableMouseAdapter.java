/*
 * Mouse handler that runs the Runnable given at construction on every mouse-down; double-click and
 * mouse-up keep MouseAdapter's empty defaults.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunnableMouseAdapter extends MouseAdapter
{
  RunnableMouseAdapter(
    DragAndDropComposite composite,
    Runnable r)
  {
    super();
    
    this.owner = composite;
    this.action = r;
  }

  public void mouseDown(MouseEvent e)
  {
    action.run();
  }
  
  
  final DragAndDropComposite owner;
  final Runnable action;
}
