/*
 * Button handler for the certificate dialog: opens a file chooser filtered to PEM certificates,
 * with an all-files fallback, and writes the chosen file's absolute path into the dialog's
 * certificate field.
 */
package app.utils.connman;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilter;
import t3.utils.widgets.FileOpenDialog;

class CertificateBrowseListener extends SelectionAdapter {

    final CertificateDialog owner;
    CertificateBrowseListener(CertificateDialog owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {

        FileOpenDialog d = new FileOpenDialog(owner.getShell(), "Select Client Certificate File");
        File file = d.addFilter(FileFilter.PEM_CERTIFICATE_FILES, FileFilter.ALL_FILES).openFile();
        // Cancelling the chooser yields null and keeps the field's current text.
        if (file != null) owner.certificateFileText.setText(file.getAbsolutePath());
    }
}
