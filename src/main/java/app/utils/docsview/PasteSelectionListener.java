/*
 * Selection listener that calls the view's onRename handler whenever its widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteSelectionListener extends SelectionAdapter {

   final DocumentViewBase view;

   PasteSelectionListener(DocumentViewBase view) {
      super();
      this.view = view;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {

      view.onRename();
   }

}
