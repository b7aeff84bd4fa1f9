/*
 * On each key release in the delimiter text box, takes the first character and tries to make it
 * the delimiter of the dialog's shared CSVFormat. It then copies the format's delimiter back into
 * the dialog's delimiter field.
 */
package fields.filter;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterFieldListener extends KeyAdapter {
    final Text delimiterText;
    final ExportDialog dialog;

    DelimiterFieldListener(final ExportDialog dialog, final Text delimiterText) {
        this.dialog = dialog;
        this.delimiterText = delimiterText;
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        // An empty box leaves the format alone. Only the first character counts, so typing "ab"
        // sets 'a'.
        if (!this.delimiterText.getText().isEmpty()) {
            final char sign = this.delimiterText.getText().charAt(0);
            try {
                this.dialog.csvFormat = this.dialog.csvFormat.withDelimiter(sign);
            } catch (Exception ex) {
                // If withDelimiter throws, the format and the delimiter field keep their old
                // values and the event is marked as not done.
                e.doit = false;
                return;
            }
            this.dialog.delimiter = this.dialog.csvFormat.getDelimiter();
        }
    }
}
