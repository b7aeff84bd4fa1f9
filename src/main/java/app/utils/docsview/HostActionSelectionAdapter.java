/*
 * Forwards each selection event on the attached widget to the view's onMove, ignoring the event
 * itself.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostActionSelectionAdapter extends SelectionAdapter {

   final StaticDocumentsView view;


   HostActionSelectionAdapter(StaticDocumentsView view) {
      this.view = view;
   }


   @Override
   public void widgetSelected(SelectionEvent e) {
      view.onMove();
   }


}
