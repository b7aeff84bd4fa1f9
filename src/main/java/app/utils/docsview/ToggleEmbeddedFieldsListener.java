/*
 * Selection listener that calls the view's hideEmbeddedFields whenever its widget is selected; the
 * event itself is ignored.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEmbeddedFieldsListener extends SelectionAdapter {

   final DocumentViewBase view;

   ToggleEmbeddedFieldsListener(DocumentViewBase view) {
      super();
      this.view = view;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      
      view.hideEmbeddedFields();
   }

}
