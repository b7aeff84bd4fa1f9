package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyRangeSelectionListener extends SelectionAdapter {
    final GridTable table;
    /**
     * Only element 1 is read, at selection time, so later changes to the shared array take effect.
     */
    final int[] range;

    CopyRangeSelectionListener(final GridTable table, final int[] range) {
        this.table = table;
        this.range = range;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        // copies the table text from two characters after the range end up to two characters before the end
        app.utils.Clipboard2.copyTextSafely(this.table.getText(this.range[1] + 2, (table.getText().length() - 2)));
    }
}
