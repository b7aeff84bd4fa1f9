/*
 * Selection listener that reloads the view's document on any widget selection, without reading the
 * event.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionAdapter extends SelectionAdapter {

   final DocumentViewBase view;

   OwnerSelectionAdapter(DocumentViewBase view) {
      super();
      this.view = view;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      view.onReloadDocument();
   }

}
