/*
 * Selection listener that forwards every selection of its widget to the panel's removeCustomField,
 * the counterpart of AddButtonListener; the event object is not inspected.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveButtonListener extends SelectionAdapter {

   final FieldSelectionPanel panel;
   

   RemoveButtonListener(FieldSelectionPanel panel){
      this.panel = panel;
   }
   

   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {
      panel.removeCustomField();
   }
}
