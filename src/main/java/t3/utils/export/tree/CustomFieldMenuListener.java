package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The enable toggle drives both options' enabled state and records the choice as the first flag.
 */
class CustomFieldMenuListener extends SelectionAdapter {

   final NameFieldHolder holder;
   

   CustomFieldMenuListener(NameFieldHolder holder){
      this.holder = holder;
   }
   

   /* (non-Javadoc)
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent e)
   {	
      holder.firstOption.setEnabled(holder.enableToggle.getSelection());
      holder.secondOption.setEnabled(holder.enableToggle.getSelection());
      holder.settings.firstFlag = holder.enableToggle.getSelection();
   }
}
