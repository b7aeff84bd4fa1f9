/*
 * Each selection event asks the owning document view to copy documents in its Excel form, passing
 * true to copyDocumentsForExcel.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedExcelListener extends SelectionAdapter {

    final DocumentViewBase owner;

    CopySelectedExcelListener(DocumentViewBase controller) {
        this.owner = controller;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.copyDocumentsForExcel(true);
    }
}
