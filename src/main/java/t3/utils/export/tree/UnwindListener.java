package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that resets the docs view controller.
 */
class UnwindListener extends SelectionAdapter {

   final DocsViewController controller;
   

   UnwindListener(DocsViewController controller){
      this.controller = controller;
   }

   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent event) {
      this.controller.reset();
   }
   
   
}
