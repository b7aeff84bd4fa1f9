/*
 * Selection listener that asks the owning SelectionController to refresh on every selection;
 * SelectionController attaches it to its Refresh tool item.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BookmarkPanel extends SelectionAdapter {

   final SelectionController owner;
   
   BookmarkPanel(SelectionController owner){
      this.owner = owner;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {	
      owner.refresh();
   }


}
