/*
 * Handles the copy action of the URI dialog by copying the dialog's URI text to the clipboard.
 * Success shows an info notice on the main window, and failure shows a message box with the error.
 * When the audit policy is on, an audit entry is written either way. The dialog closes only after
 * a successful copy.
 */
package app.utils.connman;

import java.time.ZonedDateTime;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.utils.Clipboard2;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.features.PolicyReader;

class CopyUriListener extends SelectionAdapter {

    final ConnectionUriDialog owner;

    CopyUriListener(final ConnectionUriDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        boolean copied;
        try {
            Clipboard2.copyText(this.owner.uriText.getText());
            copied = true;
            NoticeManager.instance.showNotice(AppWindow.getShell(), NoticeType.INFO, "The selected URI has been copied to clipboard.");
        } catch (final Exception ex) {
            copied = false;
            MessageDialog.openInformation(this.owner.getShell(), "Export URI", "Could not copy URI to the clipboard:\n\n" + ex.getMessage());
        }

        // This check sits after the try block so the audit entry records the outcome, true or
        // false, for both paths.
        if (PolicyReader.isAuditLogEnabled()) {
            AuditLog.log(ZonedDateTime.now(), "Connection Manager", this.owner.connection.getName(), "To URI", copied);
        }

        if (copied) {
            this.owner.getShell().close();
        }
    }

}
