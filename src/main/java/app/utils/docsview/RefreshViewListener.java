package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Every selection on the attached widget triggers a controller refresh.
 */
class RefreshViewListener extends SelectionAdapter {

   final DocumentViewBase controller;

   RefreshViewListener(DocumentViewBase controller) {
      this.controller = controller;
   }


   @Override
   public void widgetSelected(SelectionEvent e) {
      // The event itself is not read; every selection of the widget refreshes the controller.
      controller.refresh();
   }
}
