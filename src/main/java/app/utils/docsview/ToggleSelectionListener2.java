package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection on this widget hides the embedded fields in the view.
 */
class ToggleSelectionListener2 extends SelectionAdapter {

   final DocumentViewBase view;

   ToggleSelectionListener2(DocumentViewBase view) {
      super();
      this.view = view;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      
      view.hideEmbeddedFields();
   }

}
