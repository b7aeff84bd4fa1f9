package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a collection to the selected database through the panel.
 */
class AddCollectionListener extends SelectionAdapter {
   final SelectionController owner;

   AddCollectionListener(SelectionController owner){
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e)
   {
      // All the work lives in the owner; the event's details are ignored.
      owner.addCollection();
   }
}
