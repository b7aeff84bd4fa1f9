package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stores the second option's checked state into the holder's settings whenever it is toggled.
 */
class FieldEditingSupport extends SelectionAdapter {

   final NameFieldHolder holder;

   FieldEditingSupport(NameFieldHolder holder){
      this.holder = holder;
   }
   

   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {	
      holder.settings.secondFlag = holder.secondOption.getSelection(); // remember user selection
   }
}
