/*
 * Copies the check button's state into the dialog's escapeControlChars flag on each selection, so
 * the flag matches the button after every click.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class QuoteCheckListener extends SelectionAdapter {
    final Button quoteButton;
    final ExportDialog dialog;

    QuoteCheckListener(final ExportDialog dialog, final Button quoteButton) {
        this.dialog = dialog;
        this.quoteButton = quoteButton;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        dialog.escapeControlChars = this.quoteButton.getSelection();
    }
}
