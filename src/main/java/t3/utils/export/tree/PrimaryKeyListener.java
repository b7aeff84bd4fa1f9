package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stores the primary key option into the holder's options whenever it is toggled.
 */
class PrimaryKeyListener extends SelectionAdapter {

   final NameFieldHolder holder;

   PrimaryKeyListener(NameFieldHolder holder){
      this.holder = holder;
   }
   

   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {	
      // The button's state is read rather than the event's, so the stored value matches what is
      // shown.
      holder.options.useAutoPrimaryKey = holder.primaryKeyButton.getSelection(); // remember user selection
   }
}
