package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class ReturnKeyTraverseListener implements TraverseListener {

   final DialogEditorBase owner;

   ReturnKeyTraverseListener(DialogEditorBase owner) {
      this.owner = owner;
   }

   @Override
   public void keyTraversed(TraverseEvent e) {

      // Return is turned into a Ctrl + Tab traversal, Shift + Return into Ctrl + Shift + Tab.

      if (e.detail == SWT.TRAVERSE_RETURN) {
         // 1. translate the SWT.TRAVERSE_RETURN to SWT.TRAVERSE_TAB_NEXT with the Ctrl modifier
         e.detail = SWT.TRAVERSE_TAB_NEXT;
         // The Ctrl modifier makes the check below forward this to the hosted control, and
         // clearing the character and key code stops the Return key from also being handled as
         // typed input.
         e.stateMask |= SWT.CTRL;
         e.character = (char) 0;
         e.keyCode = 0;

         // 2. if Shift key is down, change the event detail to SWT.TRAVERSE_TAB_PREVIOUS
         if ((e.stateMask & SWT.SHIFT) == SWT.SHIFT)
            e.detail = SWT.TRAVERSE_TAB_PREVIOUS;

      }
      if ((e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) && (e.stateMask & SWT.CTRL) == SWT.CTRL) { // forward to the hosted control for processing
         // The control handles the tab traversal itself, so the default traversal is cancelled
         // afterwards.
         owner.getControl().traverse(e.detail, e);
         e.doit = false;
         return;
      }
      // 3. the default traversal never happens
      e.doit = false;
   }
}
