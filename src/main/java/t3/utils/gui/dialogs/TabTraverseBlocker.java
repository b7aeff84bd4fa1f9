/*
 * Traverse listener that cancels any traversal whose detail is 4 unless the MOD1 modifier is held,
 * so that key traverses only together with MOD1.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class TabTraverseBlocker
  implements TraverseListener
{
  final BaseDialog2 dialog;
  
  TabTraverseBlocker(BaseDialog2 paramEm)
  {
    dialog = paramEm;
  }
  
  @Override
  public void keyTraversed(TraverseEvent e)
  {
    if (4 == e.detail) {
      if ((SWT.MOD1 & e.stateMask) == 0) {
        e.doit = false;
      }
    }
  }
}
