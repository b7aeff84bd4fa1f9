/*
 * Selection listener that calls addCustomField on the given panel for every selection event, the
 * same action AddButtonListener performs; no detail of the event is read.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFieldListener extends SelectionAdapter {

   final FieldSelectionPanel panel;
   
   AddFieldListener(FieldSelectionPanel panel){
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
