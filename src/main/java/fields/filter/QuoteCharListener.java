/*
 * On each key release in the quote text box, makes the first typed character the quote of the
 * dialog's shared CSVFormat. It stores that quote back in the dialog and switches the quote combo
 * to "Custom".
 */
package fields.filter;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

class QuoteCharListener extends KeyAdapter {
    final Combo quoteCombo;
    final Text quoteText;
    final ExportDialog dialog;

    QuoteCharListener(final ExportDialog dialog, final Combo quoteCombo, final Text quoteText) {
        this.dialog = dialog;
        this.quoteCombo = quoteCombo;
        this.quoteText = quoteText;
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        if (!this.quoteCombo.getItem(this.quoteCombo.getSelectionIndex()).equals("Custom")) {
            // Unless "Custom" is chosen, the format is first reset to the predefined CSVFormat
            // named by the combo item, which drops any earlier custom edits.
            this.dialog.csvFormat = CSVFormat.valueOf(this.quoteCombo.getItem(this.quoteCombo.getSelectionIndex()));
        }
        if (!this.quoteText.getText().isEmpty()) {
            final char quoteSign = this.quoteText.getText().charAt(0);
            try {
                this.dialog.csvFormat = this.dialog.csvFormat.withQuote(quoteSign);
            } catch (Exception e2) {
                // If the quote character is rejected, the format and quote stay as they were, the
                // event is marked as not done, and the combo is left unchanged.
                e.doit = false;
                return;
            }
            this.dialog.quoteCharacter = this.dialog.csvFormat.getQuoteCharacter();
        }
        this.quoteCombo.select(this.quoteCombo.indexOf("Custom"));
    }
}
