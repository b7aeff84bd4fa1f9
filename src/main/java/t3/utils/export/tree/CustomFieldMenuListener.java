package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The CREATE TABLE checkbox drives the DROP TABLE and primary key options and records the choice.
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
      holder.dropTableButton.setEnabled(holder.createTableButton.getSelection());
      holder.primaryKeyButton.setEnabled(holder.createTableButton.getSelection());
      holder.options.useCreateTableStmt = holder.createTableButton.getSelection();
   }
}
