/*
 * Selection listener that calls the view's onMove handler on any widget selection, without reading
 * the event.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDocumentSelectionListener extends SelectionAdapter {

   final DocumentViewBase view;

   CopyDocumentSelectionListener(DocumentViewBase view) {
      super();
      this.view = view;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {

      view.onMove();
   }

}
