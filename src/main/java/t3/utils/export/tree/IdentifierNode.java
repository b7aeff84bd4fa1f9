/*
 * Selection listener that calls addDatabase on the owning SelectionController for each selection;
 * SelectionController attaches it to its Add database tool item and context menu entry.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IdentifierNode extends SelectionAdapter {

   final SelectionController owner;
   

   IdentifierNode(SelectionController owner){
      this.owner = owner;
   }
   

   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {	
      owner.addDatabase();
   }

}
