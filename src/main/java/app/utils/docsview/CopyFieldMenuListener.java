/*
 * Selection listener that, on any widget selection, calls the documents view's onAdd in FIELD
 * display mode; the event is not inspected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyFieldMenuListener extends SelectionAdapter {

   final DocumentsView view;

   CopyFieldMenuListener(DocumentsView view) {
      super();
      this.view = view;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      view.onAdd( ValueDisplayMode.FIELD);
   }

}
