/*
 * Each selection event runs the owning view's copyDocumentsAsCsv with false, the same call the
 * plain CSV copy listener makes.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedCsvNoHeaderListener extends SelectionAdapter {

     final DocumentViewBase owner;

     CopySelectedCsvNoHeaderListener(DocumentViewBase ctr) {
          this.owner = ctr;
     }

     @Override
     public void widgetSelected(SelectionEvent e) {
          owner.copyDocumentsAsCsv(false);
     }
}
