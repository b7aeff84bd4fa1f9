/*
 * Turns a page-spinner selection into a page change on the owning view, starting at the spinner
 * value rounded down to a page-size multiple.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageNavListener extends SelectionAdapter {

    final StaticDocumentsView owner;

    PageNavListener(StaticDocumentsView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        int pageNumber = owner.pageSpinner.getSelection();
        // With pageSize 50 and a spinner value of 120, integer division gives 2, so the offset is
        // 100.
        int offset = Math.max(0, (pageNumber / owner.pageSize) * owner.pageSize);
        owner.changePage(offset, owner.pageSize);
    }
}
