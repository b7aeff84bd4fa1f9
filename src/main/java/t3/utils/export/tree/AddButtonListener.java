/*
 * Selection listener that forwards each selection of its widget to the given panel's
 * addCustomField; the event itself is never read, so every selection triggers one call.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddButtonListener extends SelectionAdapter {

   final FieldSelectionPanel panel;

   AddButtonListener(FieldSelectionPanel panel){
      this.panel = panel;
   }


   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {
      panel.addCustomField();
   }
}
