package t3.utils.widgets;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboard2;

/**
 * "Copy Name" of a grid table that shows "alias (name)": copies the name in the parentheses after
 * the styled alias.
 */
class NameCopyListener extends SelectionAdapter {
    final GridTable table;
    /** Start and length of the alias. */
    final int[] ranges;

    NameCopyListener(GridTable table, int[] ranges) {
        this.table = table;
        this.ranges = ranges;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String text = table.getText();
        // Example: text "Bob (bob1)" with ranges {0, 3} gives "(bob1)", then "bob1". Math.min
        // keeps the start in bounds when the alias reaches past the text.
        String rest = text.substring(Math.min(ranges[0] + ranges[1], text.length())).trim();
        // Parentheses are stripped only when present, so text without them is copied as it stands.
        rest = StringUtils.removeStart(rest, "(");
        rest = StringUtils.removeEnd(rest, ")");
        Clipboard2.copyText(rest);
    }
}
