package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboard2;

/**
 * "Copy Alias" of a grid table that shows "alias (name)": copies the styled alias, the text of
 * the table's one style range.
 */
class CellCopyListener extends SelectionAdapter {
    final GridTable table;
    /** Start and length of the alias. */
    final int[] ranges;

    CellCopyListener(GridTable table, int[] ranges) {
        this.table = table;
        this.ranges = ranges;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String text = table.getText();
        // Both ends are capped at the text length, so a range past the end copies less or nothing
        // instead of throwing.
        int start = Math.min(ranges[0], text.length());
        int end = Math.min(ranges[0] + ranges[1], text.length());
        Clipboard2.copyText(text.substring(start, end));
    }
}
