/*
 * Handles a choice in the delimiter combo by updating the dialog's shared CSVFormat and its
 * delimiter field. If the dialog has no format yet, it first builds one from the dialog's current
 * delimiter. Choosing "Other" shows a panel for typing a delimiter and does not change the format.
 * Any other choice sets the matching delimiter. On every path that does not fail, the quote combo
 * ends on "Custom".
 */
package fields.filter;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvDelimiter;

class FormatSelectionListener extends SelectionAdapter {
    final Combo quoteCombo;
    final Combo delimiterCombo;
    final Composite otherPanel;
    final Text delimiterText;
    final ExportDialog dialog;

    FormatSelectionListener(final ExportDialog dialog, final Combo quoteCombo, final Combo delimiterCombo, final Composite otherPanel, final Text delimiterText) {
        this.dialog = dialog;
        this.quoteCombo = quoteCombo;
        this.delimiterCombo = delimiterCombo;
        this.otherPanel = otherPanel;
        this.delimiterText = delimiterText;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (this.dialog.csvFormat == null) {
            // If "Custom" is the quote choice, the new format has only the delimiter. Otherwise it
            // also gets the dialog's quote character and record separator.
            if (this.quoteCombo.getItem(this.quoteCombo.getSelectionIndex()).equals("Custom")) {
                this.dialog.csvFormat = CSVFormat.newFormat(this.dialog.delimiter);
            } else {
                this.dialog.csvFormat = CSVFormat.newFormat(this.dialog.delimiter).withQuote(this.dialog.quoteCharacter).withRecordSeparator(this.dialog.separator);
            }
        }
        if (this.delimiterCombo.getText().equals("Other")) {
            // The panel becomes visible and takes focus. requestLayout makes the parent lay out
            // again so the panel gets space.
            this.otherPanel.setVisible(true);
            this.delimiterText.setFocus();
            this.otherPanel.requestLayout();
        } else {
            this.otherPanel.setVisible(false);
            final String name = this.delimiterCombo.getText();
            // Finds the CsvDelimiter whose description equals the combo text. A name with no match
            // falls back to COMMA.
            final char delimiterChar = Arrays.stream(CsvDelimiter.values())
                    .filter((delim) -> {
                        return delim.getDescription().equals(name);
                    }).findAny().orElse(CsvDelimiter.COMMA).getDelimiter();
            try {
                this.dialog.csvFormat = this.dialog.csvFormat.withDelimiter(delimiterChar);
            } catch (Exception ex) {
                // If the format rejects the character, the method returns before the delimiter
                // field or the quote combo are touched.
                return;
            }
            this.dialog.delimiter = this.dialog.csvFormat.getDelimiter();
        }
        this.quoteCombo.select(this.quoteCombo.indexOf("Custom"));
    }
}
