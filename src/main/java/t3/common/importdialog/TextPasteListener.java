/*
 * Fills a given text field with the current clipboard text when the bound widget is selected.
 */
package t3.common.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.export.ClipboardContentSource;

class TextPasteListener extends SelectionAdapter {

    final Text target;
    final ImportLicenseDialog owner;

    TextPasteListener(ImportLicenseDialog targetTab, Text destination) {
        this.owner = targetTab;
        this.target = destination;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // When no text comes back (null), the field keeps what is already in it instead of being
        // cleared.
        String s = ClipboardContentSource.fromShell().getClipboardText();
        if (s != null) {
            target.setText(s);
        }
    }
}
