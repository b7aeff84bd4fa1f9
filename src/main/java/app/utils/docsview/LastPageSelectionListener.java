/*
 * Jumps the owner to the page that holds the last buffered document.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LastPageSelectionListener extends SelectionAdapter {

    final DocumentsView owner;

    LastPageSelectionListener(DocumentsView v) {
        super();
        this.owner = v;        
            }

    @Override
    public void widgetSelected(SelectionEvent evt) {        
        int lastIndex = this.owner.pageBuffer.getLastIndex();
        // Rounds the last index down to a page start: a last index of 237 with page size 25 gives
        // 9 * 25 = 225; an empty buffer starting at 0 with page size 1 gives -1, which max clamps
        // to 0.
        int newSkip = this.owner.pageSize * (lastIndex / this.owner.pageSize);
        int newOffset = Math.max(0, newSkip);
        this.owner.changePage(newOffset, this.owner.pageSize);
    }
}
