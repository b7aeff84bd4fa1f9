package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener of the clipboard radio: switches the docs view controller to clipboard mode.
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
      this.controller.setDisabled();
   }
   
   
}
