/*
 * Selection listener that calls removeDatabase on the owning SelectionController for each
 * selection; that method acts only when a database node is selected, so other selections change
 * nothing.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveDatabaseListener extends SelectionAdapter {

   final SelectionController owner;
   

   RemoveDatabaseListener(SelectionController owner){
      this.owner = owner;
   }
   

   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {	
      owner.removeDatabase();
   }


}
