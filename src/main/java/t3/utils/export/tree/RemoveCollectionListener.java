package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected collection through the panel.
 */
class RemoveCollectionListener extends SelectionAdapter {
   final SelectionController owner;

   RemoveCollectionListener(SelectionController owner){
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e)
   {
      // The owner works out which collection is selected; the event is not read.
      owner.removeCollection();
   }
}
