/*
 * Copies the clipboard's text into the owning import dialog's license key field when the bound
 * widget is selected, and tells the user in an information box when there is no text or reading
 * fails.
 */
package t3.common.importdialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.Clipboard2;

class ClipboardPasteListener extends SelectionAdapter {

    final Composite parent;
    final ImportLicenseDialog owner;

    ClipboardPasteListener(ImportLicenseDialog targetTab, Composite parent) {
        owner = targetTab;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            String s = Clipboard2.getText();
            // A null result means there is no text to paste, so the key field keeps its current
            // content.
            if (null == s) {
                MessageDialog.openInformation(
                        parent.getShell(),
                        "Information",
                        "The clipboard doesn't contain any text."
                );
            } else {
                owner.licenseKeyField.setText(s);
            }
        } catch (Exception x) {
            MessageDialog.openInformation(
                    parent.getShell(),
                    "Information",
                    "Couldn't read from the clipboard:\n\n" + x.getMessage()
            );
        }
    }
}
