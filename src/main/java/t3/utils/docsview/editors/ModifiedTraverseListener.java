package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Like ReturnKeyTraverseListener without the Return translation: only Ctrl + Tab and Ctrl + Shift
 * + Tab reach the hosted control, and every other traversal is blocked.
 */
class ModifiedTraverseListener implements TraverseListener {

   final DialogEditorBase owner;

   ModifiedTraverseListener(DialogEditorBase owner) {
      this.owner = owner;
   }

   @Override
   public void keyTraversed(TraverseEvent e) {

      // forward Ctrl + Tab and Ctrl + Shift + Tab to the control.

      if ((e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) && (e.stateMask & SWT.CTRL) == SWT.CTRL) { // forward to the hosted control for processing
         owner.getControl().traverse(e.detail, e);
         e.doit = false;
         return;
      }
      // the default traversal never happens
      e.doit = false;
   }
}
