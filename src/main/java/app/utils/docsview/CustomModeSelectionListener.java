/*
 * Selection listener for a checkable menu item: when the item reports itself selected, the result
 * table's sort order switches to the custom key order.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ActionMenuItem;

class CustomModeSelectionListener extends SelectionAdapter {

   final DocumentViewBase view;

   CustomModeSelectionListener(DocumentViewBase view) {
      super();
      this.view = view;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {

      // The event source is cast directly, so this listener only works when attached to
      // ActionMenuItem instances.
      ActionMenuItem item = (ActionMenuItem) e.getSource();
      // Unchecking the item does nothing here; the previous sort order is not restored.
      if( item.getSelection()) {
         view.resultsView.getTableView().applySortOrder( KeyOrder.Custom);
      }
      
   }

}
