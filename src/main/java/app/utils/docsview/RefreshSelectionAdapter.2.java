package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Every selection on the attached widget triggers a controller refresh.
 */
class RefreshSelectionAdapter extends SelectionAdapter {

   final DocsViewController controller;

   RefreshSelectionAdapter(DocsViewController controller) {
      this.controller = controller;
   }


   @Override
   public void widgetSelected(SelectionEvent e) {
      controller.refresh();
   }
}
