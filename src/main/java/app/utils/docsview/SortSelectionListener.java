/*
 * On selection, refreshes the view, adopts a chosen page size and reloads the current page at the
 * current offset.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Platform2;

class SortSelectionListener extends SelectionAdapter {

    /**
     * This is true only on Windows. There the first selection still refreshes and reads the page
     * size but skips the page reload.
     */
    boolean skipNext = Platform2.isWindows();
    final DocumentViewBase view;

    SortSelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.refreshNow();
        // An SWT combo reports -1 when no list item is chosen, and in that case the page size is
        // left unchanged.
        if (view.pageSizeCombo.getSelectionIndex() >= 0) {
            view.readPageSizeFromCombo(true);
        }
        if (skipNext) {
            skipNext = false;
            return;
        }
        view.changePage(view.pageOffset, view.pageSize);
    }

}
