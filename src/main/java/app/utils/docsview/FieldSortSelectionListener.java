/*
 * Selection listener that calls the view's onAdd with FIELD display mode whenever its widget is
 * selected, ignoring the event contents.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldSortSelectionListener extends SelectionAdapter {

   final DocumentViewBase view;

   FieldSortSelectionListener(DocumentViewBase view) {
      super();
      this.view = view;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {

      view.onAdd( ValueDisplayMode.FIELD);
      
   }

}
